/*
 * Describes a session configuration as a Gson-mapped value object. Every property and enum
 * constant carries an explicit @SerializedName, so the JSON keys and strings do not depend on the
 * Kotlin names, and @Keep stops the classes and members from being stripped. Four properties are
 * required and have no default, and the other nine are nullable with a null default. Eight nested
 * enums define the allowed string values, and each constant also holds that same string in its
 * value field. It declares no methods of its own; it only fixes how JSON maps to Kotlin values in
 * both directions.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The four required parameters have no defaults, so Kotlin emits no no-argument constructor.
 * Gson's reflective adapter then allocates the object without running a constructor. A JSON object
 * that lacks flags or screenOrientation therefore leaves those non-null properties holding null. A
 * missing backgroundTimeout or instructionsPlayCount leaves 0.
 */
@Keep
public data class Configuration(
    @SerializedName(value = "flags")
    public val flags: List<nl.galtatia.analytics.models.Configuration.Flags>,
    @SerializedName(value = "backgroundTimeout")
    public val backgroundTimeout: Int,
    @SerializedName(value = "instructionsPlayCount")
    public val instructionsPlayCount: Int,
    @SerializedName(value = "screenOrientation")
    public val screenOrientation: nl.galtatia.analytics.models.Configuration.ScreenOrientation,
    @SerializedName(value = "language")
    public val language: String? = null,
    @SerializedName(value = "allowedDocumentTypes")
    public val allowedDocumentTypes: List<nl.galtatia.analytics.models.Configuration.AllowedDocumentTypes>? =
        null,
    @SerializedName(value = "allowedPageTypes")
    public val allowedPageTypes: List<nl.galtatia.analytics.models.Configuration.AllowedPageTypes>? =
        null,
    @SerializedName(value = "allowSkipReadingAfterAttempts")
    public val allowSkipReadingAfterAttempts: Int? = null,
    @SerializedName(value = "vizCaptureTimeout")
    public val vizCaptureTimeout: Int? = null,
    @SerializedName(value = "vizFallbackMode")
    public val vizFallbackMode: nl.galtatia.analytics.models.Configuration.VizFallbackMode? =
        null,
    @SerializedName(value = "manualInputMode")
    public val manualInputMode: nl.galtatia.analytics.models.Configuration.ManualInputMode? =
        null,
    @SerializedName(value = "presentationStyle")
    public val presentationStyle: nl.galtatia.analytics.models.Configuration.PresentationStyle? =
        null,
    @SerializedName(value = "navigationController")
    public val navigationController: nl.galtatia.analytics.models.Configuration.NavigationController? =
        null
) {
    // Every constant's value string and @SerializedName string equal its own name, so name() and value give
    // the same text. A new constant should keep all three identical.
    @Keep
    public enum class AllowedDocumentTypes(
        public val `value`: String
    ) {
        /**
         * Gson matches these strings exactly and case-sensitively. IDENTITY_CARD,
         * IDENTITY_CARD_TD1 and IDENTITY_CARD_TD2 are three separate constants, so a value for one
         * never matches another. An unknown string becomes a null element inside
         * allowedDocumentTypes, not an error.
         */
        @SerializedName(value = "PASSPORT")
        PASSPORT("PASSPORT"),
        @SerializedName(value = "IDENTITY_CARD_TD1")
        IDENTITY_CARD_TD1("IDENTITY_CARD_TD1"),
        @SerializedName(value = "IDENTITY_CARD_TD2")
        IDENTITY_CARD_TD2("IDENTITY_CARD_TD2"),
        @SerializedName(value = "IDENTITY_CARD")
        IDENTITY_CARD("IDENTITY_CARD"),
        @SerializedName(value = "CNIS")
        CNIS("CNIS"),
        @SerializedName(value = "EU_DRIVING_LICENCE")
        EU_DRIVING_LICENCE("EU_DRIVING_LICENCE"),
        @SerializedName(value = "DRIVING_LICENCE")
        DRIVING_LICENCE("DRIVING_LICENCE"),
    }

    // Most document types have a FRONT and BACK pair here. EU_DRIVING_LICENCE has only FRONT, and
    // the two visa constants carry no side at all, so pairing code cannot assume that every FRONT
    // has a BACK.
    @Keep
    public enum class AllowedPageTypes(
        public val `value`: String
    ) {
        @SerializedName(value = "PASSPORT_DATA_PAGE_FRONT")
        PASSPORT_DATA_PAGE_FRONT("PASSPORT_DATA_PAGE_FRONT"),
        @SerializedName(value = "PASSPORT_DATA_PAGE_BACK")
        PASSPORT_DATA_PAGE_BACK("PASSPORT_DATA_PAGE_BACK"),
        @SerializedName(value = "IDENTITY_CARD_TD1_FRONT")
        IDENTITY_CARD_TD1_FRONT("IDENTITY_CARD_TD1_FRONT"),
        @SerializedName(value = "IDENTITY_CARD_TD1_BACK")
        IDENTITY_CARD_TD1_BACK("IDENTITY_CARD_TD1_BACK"),
        @SerializedName(value = "IDENTITY_CARD_TD2_FRONT")
        IDENTITY_CARD_TD2_FRONT("IDENTITY_CARD_TD2_FRONT"),
        @SerializedName(value = "IDENTITY_CARD_TD2_BACK")
        IDENTITY_CARD_TD2_BACK("IDENTITY_CARD_TD2_BACK"),
        @SerializedName(value = "IDENTITY_CARD_FRONT")
        IDENTITY_CARD_FRONT("IDENTITY_CARD_FRONT"),
        @SerializedName(value = "IDENTITY_CARD_BACK")
        IDENTITY_CARD_BACK("IDENTITY_CARD_BACK"),
        @SerializedName(value = "CNIS_FRONT")
        CNIS_FRONT("CNIS_FRONT"),
        @SerializedName(value = "CNIS_BACK")
        CNIS_BACK("CNIS_BACK"),
        @SerializedName(value = "EU_DRIVING_LICENCE_FRONT")
        EU_DRIVING_LICENCE_FRONT("EU_DRIVING_LICENCE_FRONT"),
        @SerializedName(value = "DRIVING_LICENCE_FRONT")
        DRIVING_LICENCE_FRONT("DRIVING_LICENCE_FRONT"),
        @SerializedName(value = "DRIVING_LICENCE_BACK")
        DRIVING_LICENCE_BACK("DRIVING_LICENCE_BACK"),
        @SerializedName(value = "MACHINE_READABLE_VISA_TYPE_A")
        MACHINE_READABLE_VISA_TYPE_A("MACHINE_READABLE_VISA_TYPE_A"),
        @SerializedName(value = "MACHINE_READABLE_VISA_TYPE_B")
        MACHINE_READABLE_VISA_TYPE_B("MACHINE_READABLE_VISA_TYPE_B"),
    }

    // The flags list is the only place a flag appears in this model. Because it is a List and not
    // a Set, it keeps duplicates and their arrival order. An unknown flag string shows up as a
    // null element in the list.
    @Keep
    public enum class Flags(
        public val `value`: String
    ) {
        @SerializedName(value = "READID_SESSION_PROVIDED")
        READID_SESSION_PROVIDED("READID_SESSION_PROVIDED"),
        @SerializedName(value = "PREVENT_SESSION_COMMIT")
        PREVENT_SESSION_COMMIT("PREVENT_SESSION_COMMIT"),
        @SerializedName(value = "OPAQUE_ID_SET")
        OPAQUE_ID_SET("OPAQUE_ID_SET"),
        @SerializedName(value = "TLS_PINNING_ENABLED")
        TLS_PINNING_ENABLED("TLS_PINNING_ENABLED"),
        @SerializedName(value = "CUSTOM_TLS_PINS_SET")
        CUSTOM_TLS_PINS_SET("CUSTOM_TLS_PINS_SET"),
        @SerializedName(value = "APP_LEVEL_ENCRYPTION_PINS_SET")
        APP_LEVEL_ENCRYPTION_PINS_SET("APP_LEVEL_ENCRYPTION_PINS_SET"),
        @SerializedName(value = "SHOULD_ONLY_SHOW_INSTRUCTIONS_ON_FIRST_USE")
        SHOULD_ONLY_SHOW_INSTRUCTIONS_ON_FIRST_USE("SHOULD_ONLY_SHOW_INSTRUCTIONS_ON_FIRST_USE"),
        @SerializedName(value = "SHOULD_ALLOW_SCREENSHOTS")
        SHOULD_ALLOW_SCREENSHOTS("SHOULD_ALLOW_SCREENSHOTS"),
        @SerializedName(value = "READID_TRACKER_SET")
        READID_TRACKER_SET("READID_TRACKER_SET"),
        @SerializedName(value = "SHOULD_SHOW_INSTRUCTION_CAROUSEL")
        SHOULD_SHOW_INSTRUCTION_CAROUSEL("SHOULD_SHOW_INSTRUCTION_CAROUSEL"),
        @SerializedName(value = "SHOULD_SHOW_DOCUMENT_SELECTION")
        SHOULD_SHOW_DOCUMENT_SELECTION("SHOULD_SHOW_DOCUMENT_SELECTION"),
        @SerializedName(value = "SHOULD_SHOW_VIZ_CONFIRMATION")
        SHOULD_SHOW_VIZ_CONFIRMATION("SHOULD_SHOW_VIZ_CONFIRMATION"),
        @SerializedName(value = "SHOULD_SHOW_VIZ_RESULT")
        SHOULD_SHOW_VIZ_RESULT("SHOULD_SHOW_VIZ_RESULT"),
        @SerializedName(value = "SHOULD_SHOW_NFC_RESULT")
        SHOULD_SHOW_NFC_RESULT("SHOULD_SHOW_NFC_RESULT"),
        @SerializedName(value = "IS_TOUCH_TO_FOCUS_ENABLED")
        IS_TOUCH_TO_FOCUS_ENABLED("IS_TOUCH_TO_FOCUS_ENABLED"),
        @SerializedName(value = "SHOULD_SHOW_TORCH_BUTTON")
        SHOULD_SHOW_TORCH_BUTTON("SHOULD_SHOW_TORCH_BUTTON"),
        @SerializedName(value = "DOCUMENT_INFO_PROVIDED")
        DOCUMENT_INFO_PROVIDED("DOCUMENT_INFO_PROVIDED"),
        @SerializedName(value = "PREVENT_CHIP_SUPPORT_DIALOG")
        PREVENT_CHIP_SUPPORT_DIALOG("PREVENT_CHIP_SUPPORT_DIALOG"),
        @SerializedName(value = "SHOULD_COMMIT_SESSION_WITHOUT_NFC")
        SHOULD_COMMIT_SESSION_WITHOUT_NFC("SHOULD_COMMIT_SESSION_WITHOUT_NFC"),
        @SerializedName(value = "FAST_CAPTURE_MODE")
        FAST_CAPTURE_MODE("FAST_CAPTURE_MODE"),
        @SerializedName(value = "SHOW_STATUS_BAR_IN_LANDSCAPE_MODE")
        SHOW_STATUS_BAR_IN_LANDSCAPE_MODE("SHOW_STATUS_BAR_IN_LANDSCAPE_MODE"),
    }

    // The manualInputMode property is nullable, so null (absent or unrecognised) and an explicit
    // NONE are distinct values after parsing.
    @Keep
    public enum class ManualInputMode(
        public val `value`: String
    ) {
        @SerializedName(value = "NONE")
        NONE("NONE"),
        @SerializedName(value = "MRZ_ONLY")
        MRZ_ONLY("MRZ_ONLY"),
        @SerializedName(value = "CAN_ONLY")
        CAN_ONLY("CAN_ONLY"),
        @SerializedName(value = "ALL")
        ALL("ALL"),
    }

    // There are three states, and with the nullable property a missing key adds a fourth, null.
    @Keep
    public enum class NavigationController(
        public val `value`: String
    ) {
        @SerializedName(value = "USED")
        USED("USED"),
        @SerializedName(value = "SUBCLASSED")
        SUBCLASSED("SUBCLASSED"),
        @SerializedName(value = "NOT_USED")
        NOT_USED("NOT_USED"),
    }

    // Only two styles exist. Any other string, like a missing key, deserialises to a null
    // presentationStyle.
    @Keep
    public enum class PresentationStyle(
        public val `value`: String
    ) {
        @SerializedName(value = "PUSH")
        PUSH("PUSH"),
        @SerializedName(value = "MODAL")
        MODAL("MODAL"),
    }

    // This enum backs screenOrientation, the one required enum-typed property. INHERIT is an
    // ordinary constant with no special handling by Gson. An unknown string still yields null in a
    // property typed non-null.
    @Keep
    public enum class ScreenOrientation(
        public val `value`: String
    ) {
        @SerializedName(value = "ALLOW_ALL")
        ALLOW_ALL("ALLOW_ALL"),
        @SerializedName(value = "PORTRAIT_ONLY")
        PORTRAIT_ONLY("PORTRAIT_ONLY"),
        @SerializedName(value = "LANDSCAPE_ONLY")
        LANDSCAPE_ONLY("LANDSCAPE_ONLY"),
        @SerializedName(value = "INHERIT")
        INHERIT("INHERIT"),
    }

    // An unknown fallback string and a missing vizFallbackMode key both end as null, so the two
    // cases cannot be told apart after parsing.
    @Keep
    public enum class VizFallbackMode(
        public val `value`: String
    ) {
        @SerializedName(value = "ALWAYS_SCAN_BOTH_SIDES")
        ALWAYS_SCAN_BOTH_SIDES("ALWAYS_SCAN_BOTH_SIDES"),
        @SerializedName(value = "AUTO")
        AUTO("AUTO"),
    }
}
