/*
 * Lists the QR code types DUTCH_BSN and UNKNOWN, with their entries cached as Kotlin EnumEntries.
 */
package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum QRCodeType {
	DUTCH_BSN,
	UNKNOWN;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
