package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import serialization.JsonName;

import enums.EnumEntriesFactory;

/** Enumeration of possible outcomes. */
@Keep
public enum Completion {
  /** The operation succeeded. */
  @JsonName("SUCCESS")
  SUCCESS("SUCCESS"),
  /** The operation was cancelled. */
  @JsonName("CANCELLED")
  CANCELLED("CANCELLED"),
  /** The operation ended in an error. */
  @JsonName("FAILURE")
  FAILURE("FAILURE");

  /**
   * Shared list of the three outcomes in declaration order, built once.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());
  private final String value;

  /**
   * Value matches the constant name and JsonName, so getValue gives the serialized text.
   */
  private Completion(String value) {
    this.value = value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  public final String getValue() {
    return value;
  }
}
