package nl.galtatia.analytics.models;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;

import serialization.JsonName;

import enums.EnumEntriesFactory;

/** Enumeration of validation methods for the MRZ data. */
@Keep
public enum MrzValidation {
    /** MRZ found, but not validated. */
    @JsonName("NO_VALIDATION")
    NO_VALIDATION("NO_VALIDATION"),
    /** MRZ validated for access control. */
    @JsonName("ACCESS_CONTROL")
    ACCESS_CONTROL("ACCESS_CONTROL"),
    /** Full validation. */
    @JsonName("FULL")
    FULL("FULL"),
    /** Full validation with country code validation. */
    @JsonName("FULL_WITH_COUNTRY_CODE")
    FULL_WITH_COUNTRY_CODE("FULL_WITH_COUNTRY_CODE");

    /**
     * Shared list in declaration order, running from NO_VALIDATION to FULL_WITH_COUNTRY_CODE.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesFactory.create(values());
    private final String value;

    /**
     * Value equals the constant name and JsonName; keep them in step so serialized names stay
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
