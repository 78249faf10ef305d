package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * How the face image lies on the page: [degrees] is the turn of the face relative to the page.
 */
@Keep
enum class FaceOrientation(val degrees: Int) {
    UPRIGHT(0),
    /**
     * Degrees count clockwise; only 0 and 90 are defined.
     */
    ROTATED_CLOCKWISE(90),
}
