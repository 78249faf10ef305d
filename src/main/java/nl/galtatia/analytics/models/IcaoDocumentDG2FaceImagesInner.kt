package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Height, width, mimeType and recordSize are required; the other fields default to null when
 * absent.
 */
@Keep
data class IcaoDocumentDG2FaceImagesInner (
    @c_2("colorSpace")
    val colorSpace: Int? = null,
    @c_2("height")
    val height: Int,
    @c_2("mimeType")
    val mimeType: String,
    @c_2("recordSize")
    val recordSize: Int,
    @c_2("type")
    val type: Int? = null,
    @c_2("width")
    val width: Int,
    @c_2("spec")
    val spec: Spec? = null,
    @c_2("specVersion")
    val specVersion: String? = null,
    @c_2("blocksPresent")
    val blocksPresent: List<BlocksPresent>? = null
) {
    @Keep
    enum class BlocksPresent(val value: String) {
        @c_2("cameraInfo") cameraInfo("cameraInfo"),
        @c_2("captureDateTime") captureDateTime("captureDateTime"),
        @c_2("captureDevice") captureDevice("captureDevice"),
        @c_2("faceMeasurements") faceMeasurements("faceMeasurements"),
        @c_2("identity") identity("identity"),
        @c_2("imageFaceMeasurements") imageFaceMeasurements("imageFaceMeasurements"),
        @c_2("landmarks") landmarks("landmarks"),
        @c_2("lossyTransformation") lossyTransformation("lossyTransformation"),
        @c_2("pad") pad("pad"),
        @c_2("postAcquisitionProcessing") postAcquisitionProcessing("postAcquisitionProcessing"),
        @c_2("quality") quality("quality"),
        @c_2("referenceColourMapping") referenceColourMapping("referenceColourMapping");
    }

    @Keep
    enum class Spec(val value: String) {
        @c_2("ISO/IEC 19794-5") ISOSlashIEC_19794Minus5("ISO/IEC 19794-5"),
        @c_2("ISO/IEC 39794-5") ISOSlashIEC_39794Minus5("ISO/IEC 39794-5");
    }
}
