/*
 * Four amounts of VIZ result data, from NONE through ACCESS_CONTROL and
 * ADVANCE_PASSENGER_INFORMATION to ALL, in declaration order.
 */
package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum VIZResultDataMode {
  NONE,
  ACCESS_CONTROL,
  ADVANCE_PASSENGER_INFORMATION,
  ALL;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
