package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * What a page carries, as listed in a [PageCaptureConfiguration].
 */
@Keep
enum class PageCaptureOption {
    /**
     * Each option names one feature; a page lists every feature it carries.
     */
    HAS_MRZ,
    HAS_FACE_IMAGE,
    HAS_QR_CODE,
}
