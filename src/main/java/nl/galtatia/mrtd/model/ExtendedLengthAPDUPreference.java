package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import enums.EnumEntriesFactory;

/**
 * AUTO allows extended length APDUs where possible; DISABLED always keeps short APDUs.
 */
public enum ExtendedLengthAPDUPreference {
	AUTO,
	DISABLED;

	/**
	 * Built once from values(), in declaration order.
	 */
	private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
