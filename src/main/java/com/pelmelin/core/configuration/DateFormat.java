/*
 * Lists three orderings of day, month and year, given by the letter patterns in their names.
 */
package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

@Keep
public enum DateFormat {
  DDMMYY,
  MMDDYY,
  YYMMDD;

  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }
}
