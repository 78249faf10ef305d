package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

/** Enumeration of validation methods for the MRZ data. */
@Keep
public enum MrzValidation {
    /** MRZ found, but not validated. */
    @SerializedName("NO_VALIDATION")
    NO_VALIDATION("NO_VALIDATION"),
    /** MRZ validated for access control. */
    @SerializedName("ACCESS_CONTROL")
    ACCESS_CONTROL("ACCESS_CONTROL"),
    /** Full validation. */
    @SerializedName("FULL")
    FULL("FULL"),
    /** Full validation with country code validation. */
    @SerializedName("FULL_WITH_COUNTRY_CODE")
    FULL_WITH_COUNTRY_CODE("FULL_WITH_COUNTRY_CODE");

    /**
     * Shared list in declaration order, running from NO_VALIDATION to FULL_WITH_COUNTRY_CODE.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String value;

    /**
     * Value equals the constant name and SerializedName; keep them in step so serialized names stay
     * stable.
     */
    private MrzValidation(String value) {
        this.value = value;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getValue() {
        return value;
    }
}
