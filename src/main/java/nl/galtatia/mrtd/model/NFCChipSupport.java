/*
 * Lists NFC chip support states, including no chip present and unknown, with cached Kotlin
 * entries.
 */
package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum NFCChipSupport {
	SUPPORTED,
	UNSUPPORTED,
	NO_NFC_CHIP,
	UNKNOWN;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
