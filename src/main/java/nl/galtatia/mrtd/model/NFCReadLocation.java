/*
 * Lists NFC read locations on the passport front and inner back and on ID and DL documents, with
 * cached Kotlin entries.
 */
package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum NFCReadLocation {
	PASSPORT_FRONT_MIDDLE,
	PASSPORT_FRONT_LOW,
	PASSPORT_INNER_BACK_MIDDLE,
	ID_MIDDLE,
	DL_MIDDLE;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
