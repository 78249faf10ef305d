package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Every property is nullable with a null default, so an instance can be built with only the fields
 * a capture actually produced.
 */
@Keep
data class VizCaptureResult(
    @JsonName("captureMode")
    val captureMode: CaptureMode? = null,

    @JsonName("dimensions")
    val dimensions: Dimensions? = null,

    @JsonName("documentCapturedAfter")
    val documentCapturedAfter: Long? = null,

    @JsonName("documentFirstSeenAfter")
    val documentFirstSeenAfter: Long? = null,

    @JsonName("featureResult")
    val featureResult: VizFeatures? = null,

    @JsonName("fileSize")
    val fileSize: Int? = null,

    @JsonName("mrzValidation")
    val mrzValidation: MrzValidation? = null,

    @JsonName("numberOfFullResAttempts")
    val numberOfFullResAttempts: Int? = null,

    @JsonName("ocrResult")
    val ocrResult: OcrResult? = null,

    @JsonName("pageCaptureConfigurationName")
    val pageCaptureConfigurationName: String? = null,

    @JsonName("qualityCriteria")
    val qualityCriteria: QualityCriteria? = null,
) {
    /**
     * Each constant's value and JSON name match its identifier, so the serialized text equals the
     * enum name.
     */
    @Keep
    enum class CaptureMode(val value: String) {

        @JsonName("AUTOMATIC")
        AUTOMATIC("AUTOMATIC"),

        @JsonName("AUTOMATIC_DEGRADED")
        AUTOMATIC_DEGRADED("AUTOMATIC_DEGRADED"),

        @JsonName("MANUAL")
        MANUAL("MANUAL");
    }
}
