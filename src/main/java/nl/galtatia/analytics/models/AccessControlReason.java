package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/**
 * Possible reasons that may disclose why an access control stage resulted in the identified
 * [AccessControlVerdict].
 */
@Keep
public enum AccessControlReason {
  /** Insufficient credentials. */
  @SerializedName("INSUFFICIENT_CREDENTIALS")
  INSUFFICIENT_CREDENTIALS("INSUFFICIENT_CREDENTIALS"),
  /** This stage is not supported. */
  @SerializedName("NOT_SUPPORTED")
  NOT_SUPPORTED("NOT_SUPPORTED"),
  /** Presence was detected. */
  @SerializedName("PRESENCE_DETECTED")
  PRESENCE_DETECTED("PRESENCE_DETECTED"),
  /** Error during configuration file reading. */
  @SerializedName("READ_ERROR_CONFIG_FAILURE")
  READ_ERROR_CONFIG_FAILURE("READ_ERROR_CONFIG_FAILURE"),
  /** The hash value was not found. */
  @SerializedName("STORED_HASH_NOT_FOUND_FAILURE")
  STORED_HASH_NOT_FOUND_FAILURE("STORED_HASH_NOT_FOUND_FAILURE"),
  /** Succeeded. */
  @SerializedName("SUCCEEDED")
  SUCCEEDED("SUCCEEDED"),
  /** Unexpected exception occurred (error). */
  @SerializedName("UNEXPECTED_EXCEPTION_FAILURE")
  UNEXPECTED_EXCEPTION_FAILURE("UNEXPECTED_EXCEPTION_FAILURE"),
  /** Reason is unknown. */
  @SerializedName("UNKNOWN")
  UNKNOWN("UNKNOWN"),
  /** The digest algorithm was not supported. */
  @SerializedName("UNSUPPORTED_DIGEST_ALGORITHM_FAILURE")
  UNSUPPORTED_DIGEST_ALGORITHM_FAILURE("UNSUPPORTED_DIGEST_ALGORITHM_FAILURE"),
  /** The key type was not supported. */
  @SerializedName("UNSUPPORTED_KEY_TYPE_FAILURE")
  UNSUPPORTED_KEY_TYPE_FAILURE("UNSUPPORTED_KEY_TYPE_FAILURE"),
  /** The signature algorithm was not supported. */
  @SerializedName("UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE")
  UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE("UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE"),
  /** An alternative access control was used. */
  @SerializedName("USING_ALTERNATIVE_CONTROL")
  USING_ALTERNATIVE_CONTROL("USING_ALTERNATIVE_CONTROL");

  /**
   * Built once from values() so every getEntries call shares one list in declaration order;
   * reordering constants changes that order for any caller that relies on position.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
  private final String value;

  /**
   * Each constant passes a string equal to its own name and to its SerializedName, so the wire name and
   * getValue always agree; renaming a constant must keep all three in step.
   */
  private AccessControlReason(String value) {
    this.value = value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  /**
   * Returns the serialized name, which is the same text as the SerializedName annotation.
   */
  public final String getValue() {
    return value;
  }
}
