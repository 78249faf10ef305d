/*
 * Gson-mapped JSON for one captured page: capture mode, dimensions, timings, OCR, MRZ validation
 * and quality criteria. Every property is nullable with a null default, so a missing key leaves it
 * null.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VizCaptureResult(
    @SerializedName("captureMode")
    val captureMode: CaptureMode? = null,

    @SerializedName("dimensions")
    val dimensions: Dimensions? = null,

    @SerializedName("documentCapturedAfter")
    val documentCapturedAfter: Long? = null,

    @SerializedName("documentFirstSeenAfter")
    val documentFirstSeenAfter: Long? = null,

    @SerializedName("featureResult")
    val featureResult: VizFeatures? = null,

    @SerializedName("fileSize")
    val fileSize: Int? = null,

    @SerializedName("mrzValidation")
    val mrzValidation: MrzValidation? = null,

    @SerializedName("numberOfFullResAttempts")
    val numberOfFullResAttempts: Int? = null,

    @SerializedName("ocrResult")
    val ocrResult: OcrResult? = null,

    @SerializedName("pageCaptureConfigurationName")
    val pageCaptureConfigurationName: String? = null,

    @SerializedName("qualityCriteria")
    val qualityCriteria: QualityCriteria? = null,
) {
    /**
     * Each constant's SerializedName sets the JSON string Gson reads and writes, and value repeats
     * that string for code outside serialization.
     */
    @Keep
    enum class CaptureMode(val value: String) {

        @SerializedName("AUTOMATIC")
        AUTOMATIC("AUTOMATIC"),

        @SerializedName("AUTOMATIC_DEGRADED")
        AUTOMATIC_DEGRADED("AUTOMATIC_DEGRADED"),

        @SerializedName("MANUAL")
        MANUAL("MANUAL");
    }
}
