package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import zg.EnumEntriesFactory;

/**
 * Kept enum with three validation levels.
 */
@Keep
public enum MRZValidation {
  NONE,
  ACCESS_CONTROL,
  FULL;

  private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
