/*
 * Grades a result as correct, warning or error and maps each grade to a ReadIDColor. getEntries
 * returns a Kotlin EnumEntries list built once from values().
 */
package com.pelmelin.mrz.utils;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.UIResources;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum Correctness {
  CORRECT,
  WARNING,
  ERROR;

  private static final EnumEntries<Correctness> $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries<Correctness> getEntries() {
    return $ENTRIES;
  }

  public final UIResources.ReadIDColor toReadIDColor() {
    switch (this) {
      case CORRECT:
        // CORRECT has no color, so callers of toReadIDColor must handle a null result.
        return null;
      case WARNING:
        return UIResources.ReadIDColor.WARNING_COLOR;
      case ERROR:
        return UIResources.ReadIDColor.ERROR_COLOR;
      // Only reached if a constant is added without its own case, which then also maps to no
      // color.
      default:
        return null;
    }
  }
}
