package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/**
 * Possible reasons that may explain why a chip verification stage resulted in the identified
 * [ChipVerificationVerdict].
 */
@Keep
public enum ChipVerificationReason {
    /** This reason indicates that all DG hashes match. */
    @SerializedName("ALL_HASHES_MATCH")
    ALL_HASHES_MATCH("ALL_HASHES_MATCH"),
    /** Document signer certificate is expired. */
    @SerializedName("CERTIFICATE_EXPIRED")
    CERTIFICATE_EXPIRED("CERTIFICATE_EXPIRED"),
    /** Could not build a certificate chain. */
    @SerializedName("COULD_NOT_BUILD_CHAIN_FAILURE")
    COULD_NOT_BUILD_CHAIN_FAILURE("COULD_NOT_BUILD_CHAIN_FAILURE"),
    /** A chain was found. */
    @SerializedName("FOUND_A_CHAIN_SUCCEEDED")
    FOUND_A_CHAIN_SUCCEEDED("FOUND_A_CHAIN_SUCCEEDED"),
    /** The hashes did not match. */
    @SerializedName("HASH_MISMATCH_FAILURE")
    HASH_MISMATCH_FAILURE("HASH_MISMATCH_FAILURE"),
    /** This stage is not supported. */
    @SerializedName("NOT_SUPPORTED")
    NOT_SUPPORTED("NOT_SUPPORTED"),
    /** There are no configured methods available to perform verification. */
    @SerializedName("NO_VERIFIER")
    NO_VERIFIER("NO_VERIFIER"),
    /** Presence was detected. */
    @SerializedName("PRESENCE_DETECTED")
    PRESENCE_DETECTED("PRESENCE_DETECTED"),
    /** Error during configuration file reading. */
    @SerializedName("READ_ERROR_CONFIG_FAILURE")
    READ_ERROR_CONFIG_FAILURE("READ_ERROR_CONFIG_FAILURE"),
    /** Could not read the document security object (SOD). */
    @SerializedName("READ_ERROR_SOD_FAILURE")
    READ_ERROR_SOD_FAILURE("READ_ERROR_SOD_FAILURE"),
    /** This verdict indicates that the signature has been checked. */
    @SerializedName("SIGNATURE_CHECKED")
    SIGNATURE_CHECKED("SIGNATURE_CHECKED"),
    /** Could not validate signature of document security object (SOD). */
    @SerializedName("SIGNATURE_FAILURE")
    SIGNATURE_FAILURE("SIGNATURE_FAILURE"),
    /** Succeeded. */
    @SerializedName("SUCCEEDED")
    SUCCEEDED("SUCCEEDED"),
    /** Unexpected exception occurred (error). */
    @SerializedName("UNEXPECTED_EXCEPTION_FAILURE")
    UNEXPECTED_EXCEPTION_FAILURE("UNEXPECTED_EXCEPTION_FAILURE"),
    /** Reason is unknown. */
    @SerializedName("UNKNOWN")
    UNKNOWN("UNKNOWN"),
    /** No CSCA trust anchors were found. */
    @SerializedName("NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE")
    NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE("NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE"),
    /** A non-match alert was raised. */
    @SerializedName("NON_MATCH_ALERT")
    NON_MATCH_ALERT("NON_MATCH_ALERT"),
    /** Error during configuration file reading. */
    @SerializedName("READ_ERROR_CONFIGURATION_FAILURE")
    READ_ERROR_CONFIGURATION_FAILURE("READ_ERROR_CONFIGURATION_FAILURE"),
    /** The hash value was not found. */
    @SerializedName("STORED_HASH_NOT_FOUND_FAILURE")
    STORED_HASH_NOT_FOUND_FAILURE("STORED_HASH_NOT_FOUND_FAILURE"),
    /** The digest algorithm was not supported. */
    @SerializedName("UNSUPPORTED_DIGEST_ALGORITHM_FAILURE")
    UNSUPPORTED_DIGEST_ALGORITHM_FAILURE("UNSUPPORTED_DIGEST_ALGORITHM_FAILURE"),
    /** The key type was not supported. */
    @SerializedName("UNSUPPORTED_KEY_TYPE_FAILURE")
    UNSUPPORTED_KEY_TYPE_FAILURE("UNSUPPORTED_KEY_TYPE_FAILURE"),
    /** The signature algorithm was not supported. */
    @SerializedName("UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE")
    UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE("UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE");

    /**
     * Holds all constants in declaration order, including the later-added failure reasons at the
     * end; inserting new constants elsewhere shifts positions seen through getEntries.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    /**
     * Each value is the constant name again and matches its SerializedName, so serialized text and
     * getValue never differ.
     */
    private ChipVerificationReason(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Returns the same string the SerializedName annotation gives. READ_ERROR_CONFIG_FAILURE and
     * READ_ERROR_CONFIGURATION_FAILURE share a description but have different values, so both
     * names stay distinct on the wire.
     */
    public final String getValue() {
        return value;
    }
}
