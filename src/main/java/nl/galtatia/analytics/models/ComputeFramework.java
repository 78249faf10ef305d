package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/** Frameworks to compute math processing. */
@Keep
public enum ComputeFramework {
  /** Compute framework Metal. */
  @SerializedName("METAL")
  METAL("METAL"),
  /** Compute framework RenderScript. */
  @SerializedName("RENDERSCRIPT")
  RENDERSCRIPT("RENDERSCRIPT"),
  /** Compute framework Vulkan. */
  @SerializedName("VULKAN")
  VULKAN("VULKAN");

  /**
   * Built once from values(); lists the three frameworks in declaration order.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
  private final String value;

  /**
   * Stored value is the constant name again, matching its SerializedName.
   */
  private ComputeFramework(String value) {
    this.value = value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  public final String getValue() {
    return value;
  }
}
