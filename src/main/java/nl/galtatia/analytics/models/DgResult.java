package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/** Result for a data group. */
@Keep
public enum DgResult {
  /** This data group is not present. */
  @SerializedName("NOT_PRESENT")
  NOT_PRESENT("NOT_PRESENT"),
  /** This data group was present, but not read. */
  @SerializedName("PRESENT_NOT_READ")
  PRESENT_NOT_READ("PRESENT_NOT_READ"),
  /** This data group was present, but failed. */
  @SerializedName("PRESENT_FAILED")
  PRESENT_FAILED("PRESENT_FAILED"),
  /** This data group was present and succeeded. */
  @SerializedName("PRESENT_SUCCEEDED")
  PRESENT_SUCCEEDED("PRESENT_SUCCEEDED");

  /**
   * Shared list of the four data group results in declaration order, built at class load.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
  private final String value;

  /**
   * Value equals the constant name and SerializedName; edit all three together.
   */
  private DgResult(String value) {
    this.value = value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  public final String getValue() {
    return value;
  }
}
