package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import annotations.ApiModel;

import enums.EnumEntriesFactory;

/**
 * Limits on which access control protocols may be used; NONE means no limit.
 */
@ApiModel
public enum AccessControlLimitation {
	NONE,
	NO_PACE,
	NO_BAC,
	UNKNOWN;

	/**
	 * Built once from values(), so the entry order follows declaration order.
	 */
	private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
