package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import serialization.JsonName;

import enums.EnumEntriesFactory;

/** Verdict for an executed step. */
@Keep
public enum AccessControlVerdict {
  /** This step is not present. */
  @JsonName("NOT_PRESENT")
  NOT_PRESENT("NOT_PRESENT"),
  /** This step was present, but failed. */
  @JsonName("PRESENT_FAILED")
  PRESENT_FAILED("PRESENT_FAILED"),
  /** This step was present, but not performed. */
  @JsonName("PRESENT_NOT_PERFORMED")
  PRESENT_NOT_PERFORMED("PRESENT_NOT_PERFORMED"),
  /** This step was present and succeeded. */
  @JsonName("PRESENT_SUCCEEDED")
  PRESENT_SUCCEEDED("PRESENT_SUCCEEDED"),
  /** Verification could not be determined. */
  @JsonName("UNKNOWN")
  UNKNOWN("UNKNOWN");

  /**
   * Created once at class load from values(), so getEntries lists all five verdicts in declaration
   * order.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());
  private final String value;

  /**
   * The stored value repeats the constant name and its JsonName; keep them identical when adding a
   * verdict.
   */
  private AccessControlVerdict(String value) {
    this.value = value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  public final String getValue() {
    return value;
  }
}
