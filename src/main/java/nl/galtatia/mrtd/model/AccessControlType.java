/*
 * Lists access control protocol types: BAC, BAP, PACE and TA, plus an UNKNOWN value.
 */
package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum AccessControlType {
	UNKNOWN,
	BAC,
	BAP,
	PACE,
	TA;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
