/*
 * Describes one face image record with a required width, height, MIME type and record size, and
 * with optional color space, type, spec, spec version and present blocks that default to null.
 * Gson fills it by reflection from the keys in each @SerializedName. The two nested enums map
 * fixed JSON strings to typed constants.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IcaoDocumentDG2FaceImagesInner (
    @SerializedName("colorSpace")
    val colorSpace: Int? = null,
    @SerializedName("height")
    val height: Int,
    @SerializedName("mimeType")
    val mimeType: String,
    @SerializedName("recordSize")
    val recordSize: Int,
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("width")
    val width: Int,
    @SerializedName("spec")
    val spec: Spec? = null,
    @SerializedName("specVersion")
    val specVersion: String? = null,
    @SerializedName("blocksPresent")
    val blocksPresent: List<BlocksPresent>? = null
) {
    @Keep
    enum class BlocksPresent(val value: String) {
        @SerializedName("cameraInfo") cameraInfo("cameraInfo"),
        @SerializedName("captureDateTime") captureDateTime("captureDateTime"),
        @SerializedName("captureDevice") captureDevice("captureDevice"),
        @SerializedName("faceMeasurements") faceMeasurements("faceMeasurements"),
        @SerializedName("identity") identity("identity"),
        @SerializedName("imageFaceMeasurements") imageFaceMeasurements("imageFaceMeasurements"),
        @SerializedName("landmarks") landmarks("landmarks"),
        @SerializedName("lossyTransformation") lossyTransformation("lossyTransformation"),
        @SerializedName("pad") pad("pad"),
        @SerializedName("postAcquisitionProcessing") postAcquisitionProcessing("postAcquisitionProcessing"),
        @SerializedName("quality") quality("quality"),
        @SerializedName("referenceColourMapping") referenceColourMapping("referenceColourMapping");
    }

    @Keep
    enum class Spec(val value: String) {
        @SerializedName("ISO/IEC 19794-5") ISOSlashIEC_19794Minus5("ISO/IEC 19794-5"),
        @SerializedName("ISO/IEC 39794-5") ISOSlashIEC_39794Minus5("ISO/IEC 39794-5");
    }
}
