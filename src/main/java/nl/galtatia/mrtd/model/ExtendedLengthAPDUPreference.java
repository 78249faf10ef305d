/*
 * Holds whether extended length APDUs are chosen automatically or disabled, with cached Kotlin
 * entries.
 */
package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum ExtendedLengthAPDUPreference {
	AUTO,
	DISABLED;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
