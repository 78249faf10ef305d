package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * The capture request configuration describes a set of requirements for the captured data.
 * @param description A description of what needs to be captured.
 * @param captureOptions The options for capturing an image.
 * @param allowManualCaptureAfter If set, the manual capture option will become available x milliseconds after the capture request.
 *
 * @see CaptureRequestOption
 */
@Keep
class CaptureRequestConfiguration(
    val description: String,
    val captureOptions: Array<CaptureRequestOption>,
    @get:JvmName("getMRZValidation")
    val mrzValidation: MRZValidation,
    val allowManualCaptureAfter: Long?
) {
    /**
     * Linear scan over the options array; with an empty array this always returns false, and
     * duplicate options are harmless.
     */
    fun hasCaptureOption(option: CaptureRequestOption): Boolean {
        for(captureOption in captureOptions) {
            if(captureOption == option) {
                return true
            }
        }
        return false
    }

    /**
     * The presets differ only slightly: DEFAULT_AUTO also allows disregarding the QR code
     * requirement, which ALLOW_MANUAL does not. Both offer manual capture after 10_000 ms.
     */
    @Keep
    companion object {
        /**
         * Default capture configuration to request a MRZ scan.
         */
        @JvmField
        val DEFAULT_AUTO = CaptureRequestConfiguration(
            "Automatic capture",
            arrayOf(
                CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT,
                CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT,
                CaptureRequestOption.REQUIRE_SHARP_IMAGE,
                CaptureRequestOption.REQUIRE_MRZ,
                CaptureRequestOption.REQUIRE_FACE_IMAGE,
                CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS,
                CaptureRequestOption.ALLOW_DISREGARDING_MRZ_REQUIREMENT,
                CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT,
                CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT,
            ),
            MRZValidation.FULL,
            10_000,
        )

        /**
         * Capture configuration that allows the user to indicate that automatic capture takes too long.
         */
        @JvmField
        val ALLOW_MANUAL = CaptureRequestConfiguration(
            "Auto, manual fallback allowed",
            arrayOf(
                CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT,
                CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT,
                CaptureRequestOption.REQUIRE_SHARP_IMAGE,
                CaptureRequestOption.REQUIRE_MRZ,
                CaptureRequestOption.REQUIRE_FACE_IMAGE,
                CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS,
                CaptureRequestOption.ALLOW_DISREGARDING_MRZ_REQUIREMENT,
                CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT,
            ),
            MRZValidation.FULL,
            10_000,
        )

        /**
         * Fast access-control scan needs only the MRZ and has no manual fallback, since
         * allowManualCaptureAfter is null.
         */
        @JvmField
        val ACCESS_CONTROL = CaptureRequestConfiguration(
            "Access control only",
            arrayOf(
                CaptureRequestOption.REQUIRE_MRZ,
                CaptureRequestOption.FAST_CAPTURE_MODE
            ),
            MRZValidation.FULL,
            null,
        )
    }
}
