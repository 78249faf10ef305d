package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * The first quality problem found in a frame with a located document, given to
 * [VisualDocumentCaptureCallback.captureStatusUpdated].
 */
@Keep
enum class QualityAssessment {
    TOO_FAR_FROM_CAMERA,
    FINGER_ON_DOCUMENT,
    GLARE_ON_DOCUMENT,
    OUT_OF_FOCUS,
    NO_MRZ_FOUND,
    NO_FACE_IMAGE_FOUND,
    NO_QR_CODE_FOUND,
    /**
     * Reported when the located document shows none of the problems above.
     */
    NO_QUALITY_PROBLEMS,
}
