package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import serialization.JsonName;

import enums.EnumEntriesFactory;

/** Verdict for an executed step. */
@Keep
public enum ChipVerificationVerdict {
  /** This step is not present. */
  @JsonName("NOT_PRESENT")
  NOT_PRESENT("NOT_PRESENT"),
  /** This step was present, but failed. */
  @JsonName("PRESENT_FAILED")
  PRESENT_FAILED("PRESENT_FAILED"),
  /** This step was present, but not checked. */
  @JsonName("PRESENT_NOT_CHECKED")
  PRESENT_NOT_CHECKED("PRESENT_NOT_CHECKED"),
  /** This step was performed and succeeded. */
  @JsonName("PRESENT_SUCCEEDED")
  PRESENT_SUCCEEDED("PRESENT_SUCCEEDED"),
  /** Unknown state: could not be determined. */
  @JsonName("UNKNOWN")
  UNKNOWN("UNKNOWN");

  /**
   * One shared list of the five verdicts, built at class load in declaration order.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());
  private final String value;

  /**
   * The value equals the constant name and its JsonName; change them together.
   */
  private ChipVerificationVerdict(String value) {
    this.value = value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  public final String getValue() {
    return value;
  }
}
