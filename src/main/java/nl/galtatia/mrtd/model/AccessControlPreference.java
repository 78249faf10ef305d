package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import enums.EnumEntriesFactory;

/**
 * Choice between BAC and PACE: a preferred one allows fallback, an ONLY one does not.
 */
public enum AccessControlPreference {
	AUTO,
	BAC_PREFERRED,
	PACE_PREFERRED,
	BAC_ONLY,
	PACE_ONLY;

	/**
	 * Built once from values(), in declaration order.
	 */
	private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
