package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/** Possible values in 'gender' field. */
@Keep
public enum GenderType {
  /** Gender is specified. */
  @SerializedName("SPECIFIED")
  SPECIFIED("SPECIFIED"),
  /** Gender is unspecified. */
  @SerializedName("UNSPECIFIED")
  UNSPECIFIED("UNSPECIFIED"),
  /** Gender has a non-standard value. */
  @SerializedName("NONSTANDARD")
  NONSTANDARD("NONSTANDARD"),
  /** The gender field is not present. */
  @SerializedName("NOT_PRESENT")
  NOT_PRESENT("NOT_PRESENT");

  /**
   * Built once; holds the four gender states in declaration order.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
  private final String value;

  /**
   * Stored value matches the constant name and its SerializedName.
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
