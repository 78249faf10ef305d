/*
 * Lists the access control limitations a reading can carry, with the entries exposed through a
 * cached Kotlin EnumEntries.
 */
package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum AccessControlLimitation {
	NONE,
	NO_PACE,
	NO_BAC,
	UNKNOWN;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
