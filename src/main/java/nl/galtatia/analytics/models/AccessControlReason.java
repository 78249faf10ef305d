package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import serialization.JsonName;

import enums.EnumEntriesFactory;

/**
 * Possible reasons that may disclose why an access control stage resulted in the identified
 * [AccessControlVerdict].
 */
@Keep
public enum AccessControlReason {
  /** Insufficient credentials. */
  @JsonName("INSUFFICIENT_CREDENTIALS")
  INSUFFICIENT_CREDENTIALS("INSUFFICIENT_CREDENTIALS"),
  /** This stage is not supported. */
  @JsonName("NOT_SUPPORTED")
  NOT_SUPPORTED("NOT_SUPPORTED"),
  /** Presence was detected. */
  @JsonName("PRESENCE_DETECTED")
  PRESENCE_DETECTED("PRESENCE_DETECTED"),
  /** Error during configuration file reading. */
  @JsonName("READ_ERROR_CONFIG_FAILURE")
  READ_ERROR_CONFIG_FAILURE("READ_ERROR_CONFIG_FAILURE"),
  /** The hash value was not found. */
  @JsonName("STORED_HASH_NOT_FOUND_FAILURE")
  STORED_HASH_NOT_FOUND_FAILURE("STORED_HASH_NOT_FOUND_FAILURE"),
  /** Succeeded. */
  @JsonName("SUCCEEDED")
  SUCCEEDED("SUCCEEDED"),
  /** Unexpected exception occurred (error). */
  @JsonName("UNEXPECTED_EXCEPTION_FAILURE")
  UNEXPECTED_EXCEPTION_FAILURE("UNEXPECTED_EXCEPTION_FAILURE"),
  /** Reason is unknown. */
  @JsonName("UNKNOWN")
  UNKNOWN("UNKNOWN"),
  /** The digest algorithm was not supported. */
  @JsonName("UNSUPPORTED_DIGEST_ALGORITHM_FAILURE")
  UNSUPPORTED_DIGEST_ALGORITHM_FAILURE("UNSUPPORTED_DIGEST_ALGORITHM_FAILURE"),
  /** The key type was not supported. */
  @JsonName("UNSUPPORTED_KEY_TYPE_FAILURE")
  UNSUPPORTED_KEY_TYPE_FAILURE("UNSUPPORTED_KEY_TYPE_FAILURE"),
  /** The signature algorithm was not supported. */
  @JsonName("UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE")
  UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE("UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE"),
  /** An alternative access control was used. */
  @JsonName("USING_ALTERNATIVE_CONTROL")
  USING_ALTERNATIVE_CONTROL("USING_ALTERNATIVE_CONTROL");

  /**
   * Built once from values() so every getEntries call shares one list in declaration order;
   * reordering constants changes that order for any caller that relies on position.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());
  private final String value;

  /**
   * Each constant passes a string equal to its own name and to its JsonName, so the wire name and
   * getValue always agree; renaming a constant must keep all three in step.
   */
  private AccessControlReason(String value) {
    this.value = value;
  }

  public static EnumEntries getEntries() {
    return $ENTRIES;
  }

  /**
   * Returns the serialized name, which is the same text as the JsonName annotation.
   */
  public final String getValue() {
    return value;
  }
}
