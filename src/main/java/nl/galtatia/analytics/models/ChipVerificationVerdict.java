package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/** Verdict for an executed step. */
@Keep
public enum ChipVerificationVerdict {
  /** This step is not present. */
  @SerializedName("NOT_PRESENT")
  NOT_PRESENT("NOT_PRESENT"),
  /** This step was present, but failed. */
  @SerializedName("PRESENT_FAILED")
  PRESENT_FAILED("PRESENT_FAILED"),
  /** This step was present, but not checked. */
  @SerializedName("PRESENT_NOT_CHECKED")
  PRESENT_NOT_CHECKED("PRESENT_NOT_CHECKED"),
  /** This step was performed and succeeded. */
  @SerializedName("PRESENT_SUCCEEDED")
  PRESENT_SUCCEEDED("PRESENT_SUCCEEDED"),
  /** Unknown state: could not be determined. */
  @SerializedName("UNKNOWN")
  UNKNOWN("UNKNOWN");

  /**
   * One shared list of the five verdicts, built at class load in declaration order.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
  private final String value;

  /**
   * The value equals the constant name and its SerializedName; change them together.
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
