package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import zg.EnumEntriesFactory;

/**
 * Field order for date values, each part two digits.
 */
@Keep
public enum DateFormat {
  DDMMYY,
  MMDDYY,
  YYMMDD;

  private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
