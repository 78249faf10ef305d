/*
 * Lists three capture modes; getEntries returns a Kotlin EnumEntries list built once from values()
 * when the class loads.
 */
package com.pelmelin.mrz.results;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum CaptureMode {
  AUTOMATIC,
  AUTOMATIC_DEGRADED,
  MANUAL;

  private static final EnumEntries<CaptureMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries<CaptureMode> getEntries() {
    return $ENTRIES;
  }
}
