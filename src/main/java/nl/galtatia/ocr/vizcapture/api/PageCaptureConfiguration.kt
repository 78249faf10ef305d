/*
 * Bundles what a capture needs to know about one page. That means a description, the features
 * expected on the page as PageCaptureOption entries, its physical layout as PageMetrics, which
 * side it is, an optional MRZValidator and a QRCodeValidation mode. The companion holds ready-made
 * presets that pair each document type's metrics with the features expected on that side. Callers
 * pick one and query it with hasPageCaptureOption. Every property is a val, so a configuration is
 * fixed once built.
 */
package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

@Keep
class PageCaptureConfiguration(
    val description: String,
    val pageCaptureOptions: Array<PageCaptureOption>,
    val pageMetrics: PageMetrics,
    val pageType: PageType,
    val mrzValidator: MRZValidator?,
    @get:JvmName("getQRCodeValidation")
    val qrCodeValidation: QRCodeValidation
) {
    /**
     * A linear scan that compares by equality. It returns false for an empty options array, as on
     * several back-side presets, and a duplicate entry changes nothing. For example,
     * IDENTITY_CARD_TD1_BACK answers true for HAS_MRZ and HAS_QR_CODE and false for
     * HAS_FACE_IMAGE.
     */
    fun hasPageCaptureOption(option: PageCaptureOption): Boolean {
        for (pageCaptureOption in pageCaptureOptions) {
            if (pageCaptureOption == option) {
                return true
            }
        }
        return false
    }

    @Keep
    companion object {
        /**
         * Both generic card presets use PageMetrics.IDENTITY_CARD with no MRZValidator and no
         * HAS_MRZ option.
         */
        @JvmField
        val IDENTITY_CARD_FRONT = PageCaptureConfiguration(
            "Front of generic identity card",
            arrayOf(PageCaptureOption.HAS_FACE_IMAGE),
            PageMetrics.IDENTITY_CARD, PageType.FRONT,
            null, QRCodeValidation.NO_VALIDATION
        )

        @JvmField
        val IDENTITY_CARD_BACK = PageCaptureConfiguration(
            "Back of generic identity card",
            arrayOf(),
            PageMetrics.IDENTITY_CARD, PageType.BACK,
            null, QRCodeValidation.NO_VALIDATION
        )

        @JvmField
        val IDENTITY_CARD_TD1_FRONT = PageCaptureConfiguration(
            "Front of ICAO TD1 identity card",
            arrayOf(PageCaptureOption.HAS_FACE_IMAGE),
            PageMetrics.ICAO_TD1, PageType.FRONT,
            null, QRCodeValidation.NO_VALIDATION
        )

        /**
         * On TD1 the MRZ and QR code options sit on the back, so this side, not the front, carries
         * MRZValidator.ICAO.
         */
        @JvmField
        val IDENTITY_CARD_TD1_BACK = PageCaptureConfiguration(
            "Back of ICAO TD1 identity card",
            arrayOf(PageCaptureOption.HAS_MRZ, PageCaptureOption.HAS_QR_CODE),
            PageMetrics.ICAO_TD1, PageType.BACK,
            MRZValidator.ICAO, QRCodeValidation.NO_VALIDATION
        )

        /**
         * TD2 reverses that: the MRZ and face image options are both on the front, and the back
         * lists none.
         */
        @JvmField
        val IDENTITY_CARD_TD2_FRONT = PageCaptureConfiguration(
            "Front of ICAO TD2 identity card",
            arrayOf(PageCaptureOption.HAS_MRZ, PageCaptureOption.HAS_FACE_IMAGE),
            PageMetrics.ICAO_TD2, PageType.FRONT,
            MRZValidator.ICAO, QRCodeValidation.NO_VALIDATION
        )

        @JvmField
        val IDENTITY_CARD_TD2_BACK = PageCaptureConfiguration(
            "Back of ICAO TD2 identity card",
            arrayOf(),
            PageMetrics.ICAO_TD2, PageType.BACK,
            null, QRCodeValidation.NO_VALIDATION
        )

        @JvmField
        val PASSPORT_DATA_PAGE_FRONT = PageCaptureConfiguration(
            "Front of passport data page",
            arrayOf(PageCaptureOption.HAS_FACE_IMAGE, PageCaptureOption.HAS_MRZ),
            PageMetrics.ICAO_TD3, PageType.FRONT,
            MRZValidator.ICAO, QRCodeValidation.NO_VALIDATION
        )

        @JvmField
        val PASSPORT_DATA_PAGE_BACK = PageCaptureConfiguration(
            "Back of passport data page",
            arrayOf(PageCaptureOption.HAS_QR_CODE),
            PageMetrics.ICAO_TD3, PageType.BACK,
            null, QRCodeValidation.NO_VALIDATION
        )

        /**
         * Both visa formats use PageType.CUSTOM rather than FRONT or BACK and differ only in their
         * PageMetrics.
         */
        @JvmField
        val MACHINE_READABLE_VISA_TYPE_A = PageCaptureConfiguration(
            "Machine Readable Visa format A",
            arrayOf(PageCaptureOption.HAS_MRZ, PageCaptureOption.HAS_FACE_IMAGE),
            PageMetrics.ICAO_MRV_A, PageType.CUSTOM,
            MRZValidator.ICAO, QRCodeValidation.NO_VALIDATION
        )

        @JvmField
        val MACHINE_READABLE_VISA_TYPE_B = PageCaptureConfiguration(
            "Machine Readable Visa format B",
            arrayOf(PageCaptureOption.HAS_MRZ, PageCaptureOption.HAS_FACE_IMAGE),
            PageMetrics.ICAO_MRV_B, PageType.CUSTOM,
            MRZValidator.ICAO, QRCodeValidation.NO_VALIDATION
        )

        /**
         * CNIS has its own metrics and its own MRZValidator.CNIS instead of the ICAO one.
         */
        @JvmField
        val CNIS_FRONT = PageCaptureConfiguration(
            "Front of carte nationale d’identité sécurisée",
            arrayOf(PageCaptureOption.HAS_MRZ, PageCaptureOption.HAS_FACE_IMAGE),
            PageMetrics.CNIS, PageType.FRONT,
            MRZValidator.CNIS, QRCodeValidation.NO_VALIDATION
        )

        @JvmField
        val CNIS_BACK = PageCaptureConfiguration(
            "Back of carte nationale d’identité sécurisée",
            arrayOf(),
            PageMetrics.CNIS, PageType.BACK,
            null, QRCodeValidation.NO_VALIDATION
        )

        /**
         * This preset shares metrics and MRZValidator.EDL with EU_DRIVING_LICENCE_FRONT and
         * differs only in not listing HAS_MRZ. So hasPageCaptureOption(HAS_MRZ) is false here and
         * true for the EU preset.
         */
        @JvmField
        val DRIVING_LICENCE_FRONT = PageCaptureConfiguration(
            "Front of driving licence",
            arrayOf(PageCaptureOption.HAS_FACE_IMAGE),
            PageMetrics.EU_EDL, PageType.FRONT,
            MRZValidator.EDL, QRCodeValidation.NO_VALIDATION
        )

        @JvmField
        val EU_DRIVING_LICENCE_FRONT = PageCaptureConfiguration(
            "Front of EU driving licence",
            arrayOf(PageCaptureOption.HAS_FACE_IMAGE, PageCaptureOption.HAS_MRZ),
            PageMetrics.EU_EDL, PageType.FRONT,
            MRZValidator.EDL, QRCodeValidation.NO_VALIDATION
        )

        @JvmField
        val DRIVING_LICENCE_BACK = PageCaptureConfiguration(
            "Back of driving licence",
            arrayOf(),
            PageMetrics.EU_EDL, PageType.BACK,
            null, QRCodeValidation.NO_VALIDATION
        )
    }
}
