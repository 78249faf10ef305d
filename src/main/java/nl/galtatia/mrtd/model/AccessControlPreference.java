/*
 * Lists access control preference choices, from automatic selection to BAC or PACE preferred or
 * exclusive.
 */
package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum AccessControlPreference {
	AUTO,
	BAC_PREFERRED,
	PACE_PREFERRED,
	BAC_ONLY,
	PACE_ONLY;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
