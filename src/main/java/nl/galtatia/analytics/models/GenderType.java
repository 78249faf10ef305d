package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import serialization.JsonName;

import enums.EnumEntriesFactory;

/** Possible values in 'gender' field. */
@Keep
public enum GenderType {
  /** Gender is specified. */
  @JsonName("SPECIFIED")
  SPECIFIED("SPECIFIED"),
  /** Gender is unspecified. */
  @JsonName("UNSPECIFIED")
  UNSPECIFIED("UNSPECIFIED"),
  /** Gender has a non-standard value. */
  @JsonName("NONSTANDARD")
  NONSTANDARD("NONSTANDARD"),
  /** The gender field is not present. */
  @JsonName("NOT_PRESENT")
  NOT_PRESENT("NOT_PRESENT");

  /**
   * Built once; holds the four gender states in declaration order.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());
  private final String value;

  /**
   * Stored value matches the constant name and its JsonName.
   */
  private GenderType(String value) {
    this.value = value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  public final String getValue() {
    return value;
  }
}
