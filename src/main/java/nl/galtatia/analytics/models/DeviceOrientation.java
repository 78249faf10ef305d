package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/** Enumeration of types of device orientations. */
@Keep
public enum DeviceOrientation {
  /** Device is in landscape left orientation. */
  @SerializedName("LANDSCAPE_LEFT")
  LANDSCAPE_LEFT("LANDSCAPE_LEFT"),
  /** Device is in landscape right orientation. */
  @SerializedName("LANDSCAPE_RIGHT")
  LANDSCAPE_RIGHT("LANDSCAPE_RIGHT"),
  /** Device is in portrait orientation (top is upright). */
  @SerializedName("PORTRAIT")
  PORTRAIT("PORTRAIT"),
  /** Device is in portrait orientation (top is down). */
  @SerializedName("PORTRAIT_UPSIDE_DOWN")
  PORTRAIT_UPSIDE_DOWN("PORTRAIT_UPSIDE_DOWN"),
  /** Device is laying flat, face up. */
  @SerializedName("FACE_UP")
  FACE_UP("FACE_UP"),
  /** Device is laying flat, face down. */
  @SerializedName("FACE_DOWN")
  FACE_DOWN("FACE_DOWN"),
  /** Unknown orientation. */
  @SerializedName("UNKNOWN")
  UNKNOWN("UNKNOWN");

  /**
   * Built once; lists all seven orientations, UNKNOWN last, in declaration order.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
  private final String value;

  /**
   * Value repeats the constant name and its SerializedName, so getValue returns the serialized form.
   */
  private DeviceOrientation(String value) {
    this.value = value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  public final String getValue() {
    return value;
  }
}
