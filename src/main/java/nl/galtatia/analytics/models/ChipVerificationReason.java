package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import serialization.JsonName;

import enums.EnumEntriesFactory;

/**
 * Possible reasons that may explain why a chip verification stage resulted in the identified
 * [ChipVerificationVerdict].
 */
@Keep
public enum ChipVerificationReason {
    /** This reason indicates that all DG hashes match. */
    @JsonName("ALL_HASHES_MATCH")
    ALL_HASHES_MATCH("ALL_HASHES_MATCH"),
    /** Document signer certificate is expired. */
    @JsonName("CERTIFICATE_EXPIRED")
    CERTIFICATE_EXPIRED("CERTIFICATE_EXPIRED"),
    /** Could not build a certificate chain. */
    @JsonName("COULD_NOT_BUILD_CHAIN_FAILURE")
    COULD_NOT_BUILD_CHAIN_FAILURE("COULD_NOT_BUILD_CHAIN_FAILURE"),
    /** A chain was found. */
    @JsonName("FOUND_A_CHAIN_SUCCEEDED")
    FOUND_A_CHAIN_SUCCEEDED("FOUND_A_CHAIN_SUCCEEDED"),
    /** The hashes did not match. */
    @JsonName("HASH_MISMATCH_FAILURE")
    HASH_MISMATCH_FAILURE("HASH_MISMATCH_FAILURE"),
    /** This stage is not supported. */
    @JsonName("NOT_SUPPORTED")
    NOT_SUPPORTED("NOT_SUPPORTED"),
    /** There are no configured methods available to perform verification. */
    @JsonName("NO_VERIFIER")
    NO_VERIFIER("NO_VERIFIER"),
    /** Presence was detected. */
    @JsonName("PRESENCE_DETECTED")
    PRESENCE_DETECTED("PRESENCE_DETECTED"),
    /** Error during configuration file reading. */
    @JsonName("READ_ERROR_CONFIG_FAILURE")
    READ_ERROR_CONFIG_FAILURE("READ_ERROR_CONFIG_FAILURE"),
    /** Could not read the document security object (SOD). */
    @JsonName("READ_ERROR_SOD_FAILURE")
    READ_ERROR_SOD_FAILURE("READ_ERROR_SOD_FAILURE"),
    /** This verdict indicates that the signature has been checked. */
    @JsonName("SIGNATURE_CHECKED")
    SIGNATURE_CHECKED("SIGNATURE_CHECKED"),
    /** Could not validate signature of document security object (SOD). */
    @JsonName("SIGNATURE_FAILURE")
    SIGNATURE_FAILURE("SIGNATURE_FAILURE"),
    /** Succeeded. */
    @JsonName("SUCCEEDED")
    SUCCEEDED("SUCCEEDED"),
    /** Unexpected exception occurred (error). */
    @JsonName("UNEXPECTED_EXCEPTION_FAILURE")
    UNEXPECTED_EXCEPTION_FAILURE("UNEXPECTED_EXCEPTION_FAILURE"),
    /** Reason is unknown. */
    @JsonName("UNKNOWN")
    UNKNOWN("UNKNOWN"),
    /** No CSCA trust anchors were found. */
    @JsonName("NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE")
    NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE("NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE"),
    /** A non-match alert was raised. */
    @JsonName("NON_MATCH_ALERT")
    NON_MATCH_ALERT("NON_MATCH_ALERT"),
    /** Error during configuration file reading. */
    @JsonName("READ_ERROR_CONFIGURATION_FAILURE")
    READ_ERROR_CONFIGURATION_FAILURE("READ_ERROR_CONFIGURATION_FAILURE"),
    /** The hash value was not found. */
    @JsonName("STORED_HASH_NOT_FOUND_FAILURE")
    STORED_HASH_NOT_FOUND_FAILURE("STORED_HASH_NOT_FOUND_FAILURE"),
    /** The digest algorithm was not supported. */
    @JsonName("UNSUPPORTED_DIGEST_ALGORITHM_FAILURE")
    UNSUPPORTED_DIGEST_ALGORITHM_FAILURE("UNSUPPORTED_DIGEST_ALGORITHM_FAILURE"),
    /** The key type was not supported. */
    @JsonName("UNSUPPORTED_KEY_TYPE_FAILURE")
    UNSUPPORTED_KEY_TYPE_FAILURE("UNSUPPORTED_KEY_TYPE_FAILURE"),
    /** The signature algorithm was not supported. */
    @JsonName("UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE")
    UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE("UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE");

    /**
     * Holds all constants in declaration order, including the later-added failure reasons at the
     * end; inserting new constants elsewhere shifts positions seen through getEntries.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());
    private final String value;

    /**
     * Each value is the constant name again and matches its JsonName, so serialized text and
     * getValue never differ.
     */
    private ChipVerificationReason(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns the same string the JsonName annotation gives. READ_ERROR_CONFIG_FAILURE and
     * READ_ERROR_CONFIGURATION_FAILURE share a description but have different values, so both
     * names stay distinct on the wire.
     */
    public final String getValue() {
        return value;
    }
}
