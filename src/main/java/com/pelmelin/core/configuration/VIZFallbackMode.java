package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import zg.EnumEntriesFactory;

@Keep
public enum VIZFallbackMode {
  /**
   * Kept enum with two fallback choices.
   */
  ALWAYS_SCAN_BOTH_SIDES,
  AUTO;

  private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
