package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import serialization.JsonName;

import enums.EnumEntriesFactory;

/** Frameworks to compute math processing. */
@Keep
public enum ComputeFramework {
  /** Compute framework Metal. */
  @JsonName("METAL")
  METAL("METAL"),
  /** Compute framework RenderScript. */
  @JsonName("RENDERSCRIPT")
  RENDERSCRIPT("RENDERSCRIPT"),
  /** Compute framework Vulkan. */
  @JsonName("VULKAN")
  VULKAN("VULKAN");

  /**
   * Built once from values(); lists the three frameworks in declaration order.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());
  private final String value;

  /**
   * Stored value is the constant name again, matching its JsonName.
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
