package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

@Keep
public data class Configuration(
    @c_2(value = "flags")
    public val flags: List<nl.galtatia.analytics.models.Configuration.Flags>,
    @c_2(value = "backgroundTimeout")
    public val backgroundTimeout: Int,
    @c_2(value = "instructionsPlayCount")
    public val instructionsPlayCount: Int,
    @c_2(value = "screenOrientation")
    public val screenOrientation: nl.galtatia.analytics.models.Configuration.ScreenOrientation,
    @c_2(value = "language")
    public val language: String? = null,
    @c_2(value = "allowedDocumentTypes")
    public val allowedDocumentTypes: List<nl.galtatia.analytics.models.Configuration.AllowedDocumentTypes>? =
        null,
    @c_2(value = "allowedPageTypes")
    public val allowedPageTypes: List<nl.galtatia.analytics.models.Configuration.AllowedPageTypes>? =
        null,
    @c_2(value = "allowSkipReadingAfterAttempts")
    public val allowSkipReadingAfterAttempts: Int? = null,
    @c_2(value = "vizCaptureTimeout")
    public val vizCaptureTimeout: Int? = null,
    @c_2(value = "vizFallbackMode")
    public val vizFallbackMode: nl.galtatia.analytics.models.Configuration.VizFallbackMode? =
        null,
    @c_2(value = "manualInputMode")
    public val manualInputMode: nl.galtatia.analytics.models.Configuration.ManualInputMode? =
        null,
    @c_2(value = "presentationStyle")
    public val presentationStyle: nl.galtatia.analytics.models.Configuration.PresentationStyle? =
        null,
    @c_2(value = "navigationController")
    public val navigationController: nl.galtatia.analytics.models.Configuration.NavigationController? =
        null
) {
    // Every constant's value string and @c_2 string equal its own name, so name() and value give
    // the same text. A new constant should keep all three identical.
    @Keep
    public enum class AllowedDocumentTypes(
        public val `value`: String
    ) {
        /**
         * PASSPORT and the identity card entries are separate constants, so IDENTITY_CARD is not a
         * superset of the TD1 and TD2 entries here.
         */
        @c_2(value = "PASSPORT")
        PASSPORT("PASSPORT"),
        @c_2(value = "IDENTITY_CARD_TD1")
        IDENTITY_CARD_TD1("IDENTITY_CARD_TD1"),
        @c_2(value = "IDENTITY_CARD_TD2")
        IDENTITY_CARD_TD2("IDENTITY_CARD_TD2"),
        @c_2(value = "IDENTITY_CARD")
        IDENTITY_CARD("IDENTITY_CARD"),
        @c_2(value = "CNIS")
        CNIS("CNIS"),
        @c_2(value = "EU_DRIVING_LICENCE")
        EU_DRIVING_LICENCE("EU_DRIVING_LICENCE"),
        @c_2(value = "DRIVING_LICENCE")
        DRIVING_LICENCE("DRIVING_LICENCE"),
    }

    // Page types pair a document with a side, often FRONT and BACK. EU_DRIVING_LICENCE has only
    // FRONT, and both visa types carry no side.
    @Keep
    public enum class AllowedPageTypes(
        public val `value`: String
    ) {
        @c_2(value = "PASSPORT_DATA_PAGE_FRONT")
        PASSPORT_DATA_PAGE_FRONT("PASSPORT_DATA_PAGE_FRONT"),
        @c_2(value = "PASSPORT_DATA_PAGE_BACK")
        PASSPORT_DATA_PAGE_BACK("PASSPORT_DATA_PAGE_BACK"),
        @c_2(value = "IDENTITY_CARD_TD1_FRONT")
        IDENTITY_CARD_TD1_FRONT("IDENTITY_CARD_TD1_FRONT"),
        @c_2(value = "IDENTITY_CARD_TD1_BACK")
        IDENTITY_CARD_TD1_BACK("IDENTITY_CARD_TD1_BACK"),
        @c_2(value = "IDENTITY_CARD_TD2_FRONT")
        IDENTITY_CARD_TD2_FRONT("IDENTITY_CARD_TD2_FRONT"),
        @c_2(value = "IDENTITY_CARD_TD2_BACK")
        IDENTITY_CARD_TD2_BACK("IDENTITY_CARD_TD2_BACK"),
        @c_2(value = "IDENTITY_CARD_FRONT")
        IDENTITY_CARD_FRONT("IDENTITY_CARD_FRONT"),
        @c_2(value = "IDENTITY_CARD_BACK")
        IDENTITY_CARD_BACK("IDENTITY_CARD_BACK"),
        @c_2(value = "CNIS_FRONT")
        CNIS_FRONT("CNIS_FRONT"),
        @c_2(value = "CNIS_BACK")
        CNIS_BACK("CNIS_BACK"),
        @c_2(value = "EU_DRIVING_LICENCE_FRONT")
        EU_DRIVING_LICENCE_FRONT("EU_DRIVING_LICENCE_FRONT"),
        @c_2(value = "DRIVING_LICENCE_FRONT")
        DRIVING_LICENCE_FRONT("DRIVING_LICENCE_FRONT"),
        @c_2(value = "DRIVING_LICENCE_BACK")
        DRIVING_LICENCE_BACK("DRIVING_LICENCE_BACK"),
        @c_2(value = "MACHINE_READABLE_VISA_TYPE_A")
        MACHINE_READABLE_VISA_TYPE_A("MACHINE_READABLE_VISA_TYPE_A"),
        @c_2(value = "MACHINE_READABLE_VISA_TYPE_B")
        MACHINE_READABLE_VISA_TYPE_B("MACHINE_READABLE_VISA_TYPE_B"),
    }

    // A set flag is present in the list and a cleared one is absent. There is no false value, so
    // an empty list means every flag is off.
    @Keep
    public enum class Flags(
        public val `value`: String
    ) {
        /**
         * Constant order is the ordinal order. Code that stores or compares ordinals breaks if
         * constants are reordered or inserted, so add new ones at the end.
         */
        @c_2(value = "READID_SESSION_PROVIDED")
        READID_SESSION_PROVIDED("READID_SESSION_PROVIDED"),
        @c_2(value = "PREVENT_SESSION_COMMIT")
        PREVENT_SESSION_COMMIT("PREVENT_SESSION_COMMIT"),
        @c_2(value = "OPAQUE_ID_SET")
        OPAQUE_ID_SET("OPAQUE_ID_SET"),
        @c_2(value = "TLS_PINNING_ENABLED")
        TLS_PINNING_ENABLED("TLS_PINNING_ENABLED"),
        @c_2(value = "CUSTOM_TLS_PINS_SET")
        CUSTOM_TLS_PINS_SET("CUSTOM_TLS_PINS_SET"),
        @c_2(value = "APP_LEVEL_ENCRYPTION_PINS_SET")
        APP_LEVEL_ENCRYPTION_PINS_SET("APP_LEVEL_ENCRYPTION_PINS_SET"),
        @c_2(value = "SHOULD_ONLY_SHOW_INSTRUCTIONS_ON_FIRST_USE")
        SHOULD_ONLY_SHOW_INSTRUCTIONS_ON_FIRST_USE("SHOULD_ONLY_SHOW_INSTRUCTIONS_ON_FIRST_USE"),
        @c_2(value = "SHOULD_ALLOW_SCREENSHOTS")
        SHOULD_ALLOW_SCREENSHOTS("SHOULD_ALLOW_SCREENSHOTS"),
        @c_2(value = "READID_TRACKER_SET")
        READID_TRACKER_SET("READID_TRACKER_SET"),
        @c_2(value = "SHOULD_SHOW_INSTRUCTION_CAROUSEL")
        SHOULD_SHOW_INSTRUCTION_CAROUSEL("SHOULD_SHOW_INSTRUCTION_CAROUSEL"),
        @c_2(value = "SHOULD_SHOW_DOCUMENT_SELECTION")
        SHOULD_SHOW_DOCUMENT_SELECTION("SHOULD_SHOW_DOCUMENT_SELECTION"),
        @c_2(value = "SHOULD_SHOW_VIZ_CONFIRMATION")
        SHOULD_SHOW_VIZ_CONFIRMATION("SHOULD_SHOW_VIZ_CONFIRMATION"),
        @c_2(value = "SHOULD_SHOW_VIZ_RESULT")
        SHOULD_SHOW_VIZ_RESULT("SHOULD_SHOW_VIZ_RESULT"),
        @c_2(value = "SHOULD_SHOW_NFC_RESULT")
        SHOULD_SHOW_NFC_RESULT("SHOULD_SHOW_NFC_RESULT"),
        @c_2(value = "IS_TOUCH_TO_FOCUS_ENABLED")
        IS_TOUCH_TO_FOCUS_ENABLED("IS_TOUCH_TO_FOCUS_ENABLED"),
        @c_2(value = "SHOULD_SHOW_TORCH_BUTTON")
        SHOULD_SHOW_TORCH_BUTTON("SHOULD_SHOW_TORCH_BUTTON"),
        @c_2(value = "DOCUMENT_INFO_PROVIDED")
        DOCUMENT_INFO_PROVIDED("DOCUMENT_INFO_PROVIDED"),
        @c_2(value = "PREVENT_CHIP_SUPPORT_DIALOG")
        PREVENT_CHIP_SUPPORT_DIALOG("PREVENT_CHIP_SUPPORT_DIALOG"),
        @c_2(value = "SHOULD_COMMIT_SESSION_WITHOUT_NFC")
        SHOULD_COMMIT_SESSION_WITHOUT_NFC("SHOULD_COMMIT_SESSION_WITHOUT_NFC"),
        @c_2(value = "FAST_CAPTURE_MODE")
        FAST_CAPTURE_MODE("FAST_CAPTURE_MODE"),
        @c_2(value = "SHOW_STATUS_BAR_IN_LANDSCAPE_MODE")
        SHOW_STATUS_BAR_IN_LANDSCAPE_MODE("SHOW_STATUS_BAR_IN_LANDSCAPE_MODE"),
    }

    // NONE is an explicit constant, distinct from a null manualInputMode, which the constructor
    // allows.
    @Keep
    public enum class ManualInputMode(
        public val `value`: String
    ) {
        @c_2(value = "NONE")
        NONE("NONE"),
        @c_2(value = "MRZ_ONLY")
        MRZ_ONLY("MRZ_ONLY"),
        @c_2(value = "CAN_ONLY")
        CAN_ONLY("CAN_ONLY"),
        @c_2(value = "ALL")
        ALL("ALL"),
    }

    @Keep
    public enum class NavigationController(
        public val `value`: String
    ) {
        @c_2(value = "USED")
        USED("USED"),
        @c_2(value = "SUBCLASSED")
        SUBCLASSED("SUBCLASSED"),
        @c_2(value = "NOT_USED")
        NOT_USED("NOT_USED"),
    }

    @Keep
    public enum class PresentationStyle(
        public val `value`: String
    ) {
        @c_2(value = "PUSH")
        PUSH("PUSH"),
        @c_2(value = "MODAL")
        MODAL("MODAL"),
    }

    @Keep
    public enum class ScreenOrientation(
        public val `value`: String
    ) {
        @c_2(value = "ALLOW_ALL")
        ALLOW_ALL("ALLOW_ALL"),
        @c_2(value = "PORTRAIT_ONLY")
        PORTRAIT_ONLY("PORTRAIT_ONLY"),
        @c_2(value = "LANDSCAPE_ONLY")
        LANDSCAPE_ONLY("LANDSCAPE_ONLY"),
        @c_2(value = "INHERIT")
        INHERIT("INHERIT"),
    }

    // vizFallbackMode defaults to null in the constructor, so leaving it out is not the same as
    // picking AUTO.
    @Keep
    public enum class VizFallbackMode(
        public val `value`: String
    ) {
        @c_2(value = "ALWAYS_SCAN_BOTH_SIDES")
        ALWAYS_SCAN_BOTH_SIDES("ALWAYS_SCAN_BOTH_SIDES"),
        @c_2(value = "AUTO")
        AUTO("AUTO"),
    }
}
