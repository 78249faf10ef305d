/*
 * Lists the NFC tag technology kinds a chip can be classed as, plus Unknown, with the entries kept
 * in a cached Kotlin EnumEntries list.
 */
package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

/**
 * Enum class to represent a chip-type
 */
public enum ChipType {
	IsoDep,
	MifareClassic,
	MifareUltralight,
	Ndef,
	NdefFormatable,
	NfcA,
	NfcB,
	NfcBarcode,
	NfcF,
	NfcV,
	Unknown;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
