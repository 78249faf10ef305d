/*
 * Builds the base for events that carry a name, a creation time and string attributes, all held in
 * one Android Bundle exposed as attributes. A subclass passes a fixed event name to the protected
 * constructor, then in its init block stores values with addAttribute, using the public KEY_
 * constants and VALUE_ strings. Its typed getters read them back through getAttribute. The two
 * converters turn configuration enums into the shared string values and fold several identity card
 * variants into one value, so any event that takes an enum records the same text for it.
 */
package com.pelmelin.core.events

import android.os.Bundle
import androidx.annotation.Keep
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType

/**
 * An abstract class that represents an event.
 *
 * @property attributes The event's attributes.
 * @property name The event's name.
 * @property timestamp The timestamp the event was created at, as an absolute UNIX timestamp in milliseconds. It represents the number of milliseconds that have elapsed since January 1, 1970 (00:00:00 UTC).
 */
@Keep
abstract class ReadIDEvent protected constructor(name: String) {
    @Keep
    companion object {
        /**
         * These keys are private, so only this class writes name and timestamp, once, in the
         * attributes initializer.
         */
        private const val KEY_NAME = "name"
        private const val KEY_TIMESTAMP = "timestamp"

        /**
         * Keys shared by subclasses; addAttribute accepts any string, so the VALUE_ constants
         * below are a vocabulary for callers and are not enforced here.
         */
        const val KEY_SCREEN = "screen"
        const val KEY_DOCUMENT_TYPE = "document_type"
        const val KEY_PAGE_TYPE = "page_type"

        /**
         * Callers pass one of these as the result string; nothing in this class checks that the
         * value is one of them.
         */
        const val KEY_RESULT = "result"
        const val VALUE_RESULT_SUCCEEDED = "succeeded"
        const val VALUE_RESULT_FAILED = "failed"
        const val VALUE_RESULT_CANCELLED = "cancelled"
        const val VALUE_RESULT_PAUSED = "paused"

        const val KEY_METHOD = "method"
        const val VALUE_ANIMATION_METHOD_AUTO = "auto"
        const val VALUE_ANIMATION_METHOD_BUTTON = "button"
        const val VALUE_VERIFICATION_METHOD_LOCAL = "local"
        const val VALUE_VERIFICATION_METHOD_REMOTE = "remote"

        const val KEY_REASON = "reason"
        /**
         * The same text as the second capture reason for access control errors; the two are told
         * apart only by the event name they are stored with.
         */
        const val VALUE_NFC_REASON_WRONG_DOCUMENT_TYPE = "wrong_document_type"
        const val VALUE_NFC_REASON_NFC_ACCESS_CONTROL_ERROR = "nfc_access_control_error"
        const val VALUE_NFC_REASON_NFC_ERROR = "nfc_error"

        // screens
        const val VALUE_SCREEN_NFC_ANIMATION = "nfc_animation"
        const val VALUE_SCREEN_NFC_DATA_RESULT = "nfc_data_result"
        const val VALUE_SCREEN_NFC_FACE_IMAGE = "nfc_face_image"
        const val VALUE_SCREEN_NFC_HELP = "nfc_help"
        const val VALUE_SCREEN_NFC_READ = "nfc_read"
        const val VALUE_SCREEN_NFC_SECURITY_RESULT = "nfc_security_result"
        const val VALUE_SCREEN_NFC_SIGNATURE_IMAGE = "nfc_signature_image"
        const val VALUE_SCREEN_NFC_START = "nfc_start"
        const val VALUE_SCREEN_DOCUMENT_SELECTION = "document_selection"

        const val VALUE_SCREEN_VIZ_ANIMATION = "viz_animation"
        const val VALUE_SCREEN_VIZ_CONFIRMATION = "viz_confirmation"
        const val VALUE_SCREEN_VIZ_DATA_RESULT = "viz_data_result"
        const val VALUE_SCREEN_VIZ_FACE_IMAGE = "viz_face_image"
        const val VALUE_SCREEN_VIZ_MANUAL_INPUT = "viz_manual_input"
        const val VALUE_SCREEN_VIZ_MRZ_IMAGE = "mrz_image"
        const val VALUE_SCREEN_VIZ_PERFORMANCE_RESULT = "viz_performance_result"
        const val VALUE_SCREEN_VIZ_PHOTOS_RESULT = "viz_photos_result"
        const val VALUE_SCREEN_VIZ_QR_CODE_IMAGE = "viz_qr_code_image"
        const val VALUE_SCREEN_VIZ_SCAN = "viz_scan"
        const val VALUE_SCREEN_VIZ_VIZ_IMAGE = "viz_image"

        // document_types
        const val VALUE_DOCUMENT_TYPE_PASSPORT = "passport"
        const val VALUE_DOCUMENT_TYPE_IDENTITY_CARD = "identity_card"
        const val VALUE_DOCUMENT_TYPE_EU_DRIVING_LICENCE = "eu_driving_licence"
        const val VALUE_DOCUMENT_TYPE_DRIVING_LICENCE = "driving_licence"
        const val VALUE_DOCUMENT_TYPE_MACHINE_READABLE_VISA_TYPE_A = "machine_readable_visa_type_a"
        const val VALUE_DOCUMENT_TYPE_MACHINE_READABLE_VISA_TYPE_B = "machine_readable_visa_type_b"

        // page_types
        const val VALUE_PAGE_TYPE_PASSPORT_DATA_PAGE_FRONT = "passport_data_page_front"
        const val VALUE_PAGE_TYPE_PASSPORT_DATA_PAGE_BACK = "passport_data_page_back"
        const val VALUE_PAGE_TYPE_IDENTITY_CARD_FRONT = "identity_card_front"
        const val VALUE_PAGE_TYPE_IDENTITY_CARD_BACK = "identity_card_back"
        const val VALUE_PAGE_TYPE_EU_DRIVING_LICENCE_FRONT = "eu_driving_licence_front"
        const val VALUE_PAGE_TYPE_DRIVING_LICENCE_FRONT = "driving_licence_front"
        const val VALUE_PAGE_TYPE_DRIVING_LICENCE_BACK = "driving_licence_back"
        /**
         * These strings equal the visa document type values; the KEY_PAGE_TYPE and
         * KEY_DOCUMENT_TYPE keys keep them distinct within a Bundle.
         */
        const val VALUE_PAGE_TYPE_MACHINE_READABLE_VISA_TYPE_A = "machine_readable_visa_type_a"
        const val VALUE_PAGE_TYPE_MACHINE_READABLE_VISA_TYPE_B = "machine_readable_visa_type_b"

        // viz_second_capture_reason
        const val VALUE_VIZ_SECOND_CAPTURE_REASON_BOTH_SIDES_FLOW = "both_sides_flow"
        const val VALUE_VIZ_SECOND_CAPTURE_REASON_NO_NFC_SUPPORT = "no_nfc_support"
        const val VALUE_VIZ_SECOND_CAPTURE_REASON_MISSING_MRZ = "missing_mrz"
        const val VALUE_VIZ_SECOND_CAPTURE_REASON_SKIP_READING = "skip_reading"
        const val VALUE_VIZ_SECOND_CAPTURE_REASON_NO_NFC_CHIP = "no_nfc_chip"
        const val VALUE_VIZ_SECOND_CAPTURE_REASON_NFC_ACCESS_CONTROL_ERROR = "nfc_access_control_error"
        const val VALUE_VIZ_SECOND_CAPTURE_REASON_UNSUPPORTED_DOCUMENT = "unsupported_document"
        const val VALUE_VIZ_SECOND_CAPTURE_REASON_PERSONAL_NUMBER_REQUIRED = "personal_number_required"
    }

    /**
     * Initialised in the superclass before any subclass init block runs, so name and timestamp are
     * present before subclass attributes are added. The timestamp is System.currentTimeMillis() at
     * construction. The Bundle is mutable and reachable from outside.
     */
    val attributes: Bundle = Bundle().apply {
        putString(KEY_NAME, name)
        putLong(KEY_TIMESTAMP, System.currentTimeMillis())
    }

    /**
     * The non-null assertion relies on KEY_NAME being put during construction; it throws only if
     * that entry is later removed through attributes.
     */
    val name: String
        get() = getAttribute(KEY_NAME)!!

    /**
     * Bundle.getLong returns 0 when the key is missing.
     */
    val timestamp: Long
        get() = attributes.getLong(KEY_TIMESTAMP)

    /**
     * putString replaces any earlier value under the same key, so a second call with one key keeps
     * only the last value.
     */
    protected fun addAttribute(key: String, attribute: String) {
        attributes.putString(key, attribute)
    }

    /**
     * Returns null for an absent key; optional getters in subclasses return this null when the
     * constructor skipped a null argument.
     */
    protected fun getAttribute(key: String): String? {
        return attributes.getString(key)
    }

    /**
     * The when is used as an expression over an enum, so it must be exhaustive, and adding an
     * InternalDocumentType constant stops compilation until it is mapped here. For example,
     * IDENTITY_CARD_TD1 yields "identity_card", the same as CNIS.
     */
    protected fun internalDocumentTypeToString(internalDocumentType: InternalDocumentType): String {
        return when (internalDocumentType) {
            InternalDocumentType.PASSPORT -> VALUE_DOCUMENT_TYPE_PASSPORT
            InternalDocumentType.IDENTITY_CARD,
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2,
            InternalDocumentType.CNIS -> VALUE_DOCUMENT_TYPE_IDENTITY_CARD
            InternalDocumentType.EU_DRIVING_LICENCE -> VALUE_DOCUMENT_TYPE_EU_DRIVING_LICENCE
            InternalDocumentType.DRIVING_LICENCE -> VALUE_DOCUMENT_TYPE_DRIVING_LICENCE
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_A -> VALUE_DOCUMENT_TYPE_MACHINE_READABLE_VISA_TYPE_A
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_B -> VALUE_DOCUMENT_TYPE_MACHINE_READABLE_VISA_TYPE_B
        }
    }

    /**
     * Exhaustive in the same way; identity card variants collapse per side, so CNIS_BACK and
     * IDENTITY_CARD_TD2_BACK both yield "identity_card_back", while front and back remain
     * distinct.
     */
    protected fun pageTypeToString(pageType: PageType): String {
        return when (pageType) {
            PageType.PASSPORT_DATA_PAGE_FRONT -> VALUE_PAGE_TYPE_PASSPORT_DATA_PAGE_FRONT
            PageType.PASSPORT_DATA_PAGE_BACK -> VALUE_PAGE_TYPE_PASSPORT_DATA_PAGE_BACK
            PageType.IDENTITY_CARD_FRONT,
            PageType.IDENTITY_CARD_TD1_FRONT,
            PageType.IDENTITY_CARD_TD2_FRONT,
            PageType.CNIS_FRONT -> VALUE_PAGE_TYPE_IDENTITY_CARD_FRONT
            PageType.IDENTITY_CARD_BACK,
            PageType.IDENTITY_CARD_TD1_BACK,
            PageType.IDENTITY_CARD_TD2_BACK,
            PageType.CNIS_BACK -> VALUE_PAGE_TYPE_IDENTITY_CARD_BACK
            PageType.EU_DRIVING_LICENCE_FRONT -> VALUE_PAGE_TYPE_EU_DRIVING_LICENCE_FRONT
            PageType.DRIVING_LICENCE_FRONT -> VALUE_PAGE_TYPE_DRIVING_LICENCE_FRONT
            PageType.DRIVING_LICENCE_BACK -> VALUE_PAGE_TYPE_DRIVING_LICENCE_BACK
            PageType.MACHINE_READABLE_VISA_TYPE_A -> VALUE_PAGE_TYPE_MACHINE_READABLE_VISA_TYPE_A
            PageType.MACHINE_READABLE_VISA_TYPE_B -> VALUE_PAGE_TYPE_MACHINE_READABLE_VISA_TYPE_B
        }
    }
}
