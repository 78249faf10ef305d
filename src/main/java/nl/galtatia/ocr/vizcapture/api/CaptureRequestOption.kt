package nl.galtatia.ocr.vizcapture.api

import androidx.annotation.Keep

/**
 * Requirements and relaxations of a [CaptureRequestConfiguration]. The ALLOW_* options let the
 * capture give up a requirement once its time limit has passed.
 */
@Keep
enum class CaptureRequestOption {
    FAST_CAPTURE_MODE,
    REQUIRE_NO_GLARE_ON_DOCUMENT,
    REQUIRE_NO_FINGER_ON_DOCUMENT,
    REQUIRE_SHARP_IMAGE,
    REQUIRE_MRZ,
    REQUIRE_QR_CODE,
    REQUIRE_FACE_IMAGE,
    /**
     * The four ALLOW_* options relax a requirement only after its time limit; before that every
     * listed REQUIRE_* option applies.
     */
    ALLOW_LOWERING_QUALITY_REQUIREMENTS,
    ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT,
    ALLOW_DISREGARDING_MRZ_REQUIREMENT,
    ALLOW_DISREGARDING_QR_CODE_REQUIREMENT,
}
