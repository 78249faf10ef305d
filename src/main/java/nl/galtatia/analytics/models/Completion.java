package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/** Enumeration of possible outcomes. */
@Keep
public enum Completion {
  /** The operation succeeded. */
  @SerializedName("SUCCESS")
  SUCCESS("SUCCESS"),
  /** The operation was cancelled. */
  @SerializedName("CANCELLED")
  CANCELLED("CANCELLED"),
  /** The operation ended in an error. */
  @SerializedName("FAILURE")
  FAILURE("FAILURE");

  /**
   * Shared list of the three outcomes in declaration order, built once.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
  private final String value;

  /**
   * Value matches the constant name and SerializedName, so getValue gives the serialized text.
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
