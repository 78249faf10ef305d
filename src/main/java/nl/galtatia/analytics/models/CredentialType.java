package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import serialization.JsonName;

import enums.EnumEntriesFactory;

/** Enumeration of types of credentials. */
@Keep
public enum CredentialType {
  /** No credential was used. */
  @JsonName("NONE")
  NONE("NONE"),
  /** Unknown credential type was used. */
  @JsonName("UNKNOWN")
  UNKNOWN("UNKNOWN"),
  /** Basic Access Control credential was used. */
  @JsonName("BAC")
  BAC("BAC"),
  /** Basic Access Protection credential was used. */
  @JsonName("BAP")
  BAP("BAP"),
  /** Card Access Number method was used. */
  @JsonName("CAN")
  CAN("CAN");

  /**
   * Shared list built at class load, ordered NONE, UNKNOWN, BAC, BAP, CAN as declared.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());
  private final String value;

  /**
   * Each value equals both the constant name and its JsonName; keep them identical when renaming.
   */
  private CredentialType(String value) {
    this.value = value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  public final String getValue() {
    return value;
  }
}
