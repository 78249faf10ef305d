package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import serialization.JsonName;

import enums.EnumEntriesFactory;

/** Result for a data group. */
@Keep
public enum DgResult {
  /** This data group is not present. */
  @JsonName("NOT_PRESENT")
  NOT_PRESENT("NOT_PRESENT"),
  /** This data group was present, but not read. */
  @JsonName("PRESENT_NOT_READ")
  PRESENT_NOT_READ("PRESENT_NOT_READ"),
  /** This data group was present, but failed. */
  @JsonName("PRESENT_FAILED")
  PRESENT_FAILED("PRESENT_FAILED"),
  /** This data group was present and succeeded. */
  @JsonName("PRESENT_SUCCEEDED")
  PRESENT_SUCCEEDED("PRESENT_SUCCEEDED");

  /**
   * Shared list of the four data group results in declaration order, built at class load.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());
  private final String value;

  /**
   * Value equals the constant name and JsonName; edit all three together.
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
