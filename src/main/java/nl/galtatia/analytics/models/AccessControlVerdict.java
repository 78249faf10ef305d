package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/** Verdict for an executed step. */
@Keep
public enum AccessControlVerdict {
  /** This step is not present. */
  @SerializedName("NOT_PRESENT")
  NOT_PRESENT("NOT_PRESENT"),
  /** This step was present, but failed. */
  @SerializedName("PRESENT_FAILED")
  PRESENT_FAILED("PRESENT_FAILED"),
  /** This step was present, but not performed. */
  @SerializedName("PRESENT_NOT_PERFORMED")
  PRESENT_NOT_PERFORMED("PRESENT_NOT_PERFORMED"),
  /** This step was present and succeeded. */
  @SerializedName("PRESENT_SUCCEEDED")
  PRESENT_SUCCEEDED("PRESENT_SUCCEEDED"),
  /** Verification could not be determined. */
  @SerializedName("UNKNOWN")
  UNKNOWN("UNKNOWN");

  /**
   * Created once at class load from values(), so getEntries lists all five verdicts in declaration
   * order.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
  private final String value;

  /**
   * The stored value repeats the constant name and its SerializedName; keep them identical when adding a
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
