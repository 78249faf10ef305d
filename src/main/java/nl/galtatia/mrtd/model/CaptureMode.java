/*
 * Lists the capture modes automatic, degraded automatic and manual, with cached Kotlin entries.
 */
package nl.galtatia.mrtd.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum CaptureMode {
	AUTOMATIC,
	AUTOMATIC_DEGRADED,
	MANUAL;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
