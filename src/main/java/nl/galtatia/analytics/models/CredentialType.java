package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/** Enumeration of types of credentials. */
@Keep
public enum CredentialType {
  /** No credential was used. */
  @SerializedName("NONE")
  NONE("NONE"),
  /** Unknown credential type was used. */
  @SerializedName("UNKNOWN")
  UNKNOWN("UNKNOWN"),
  /** Basic Access Control credential was used. */
  @SerializedName("BAC")
  BAC("BAC"),
  /** Basic Access Protection credential was used. */
  @SerializedName("BAP")
  BAP("BAP"),
  /** Card Access Number method was used. */
  @SerializedName("CAN")
  CAN("CAN");

  /**
   * Shared list built at class load, ordered NONE, UNKNOWN, BAC, BAP, CAN as declared.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
  private final String value;

  /**
   * Each value equals both the constant name and its SerializedName; keep them identical when renaming.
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
