package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CaptureTrace(
        // The average time spent on processing an image frame.
        @SerializedName("averageFrameProcessingTime") val averageFrameProcessingTime: Long? = null,

        // The last detected battery level.
        @SerializedName("batteryLevel") val batteryLevel: Float? = null,

        // The last detection of battery saving or low power mode.
        @SerializedName("batterySavingOrLowPowerMode") val batterySavingOrLowPowerMode: Boolean? = null,

        // The time during which a document has been detected.
        @SerializedName("documentDetectedTime") val documentDetectedTime: Long? = null,

        // The number of detected faces.
        @SerializedName("faceCount") val faceCount: Int? = null,

        // The time during which a face image has been detected.
        @SerializedName("faceImageDetectedTime") val faceImageDetectedTime: Long? = null,

        // The time during which a finger has been detected.
        @SerializedName("fingerDetectedTime") val fingerDetectedTime: Long? = null,

        @SerializedName("frameSelectionDelay") val frameSelectionDelay: FrameSelectionDelay? = null,

        // The time during which glare on the document has been detected.
        @SerializedName("glareDetectedTime") val glareDetectedTime: Long? = null,

        // The last detected score for glare on the document.
        @SerializedName("glareScore") val glareScore: Float? = null,

        // The maximum number of faces detected.
        @SerializedName("maxFaceCount") val maxFaceCount: Int? = null,

        // The maximum number of QR codes detected.
        @SerializedName("maxQRCodeCount") val maxQRCodeCount: Int? = null,

        // The time during which an MRZ has been detected.
        @SerializedName("mrzDetectedTime") val mrzDetectedTime: Long? = null,

        // The time during which a valid MRZ has been detected.
        @SerializedName("mrzValidTime") val mrzValidTime: Long? = null,

        // The time during which multiple faces have been detected.
        @SerializedName("multipleFacesDetectedTime") val multipleFacesDetectedTime: Long? = null,

        // The time during which multiple QR codes have been detected.
        @SerializedName("multipleQRCodesDetectedTime") val multipleQRCodesDetectedTime: Long? = null,

        // The resolution of the preview.
        @SerializedName("previewResolution") val previewResolution: Dimensions? = null,

        // The number of detected QR codes.
        @SerializedName("qrCodeCount") val qrCodeCount: Int? = null,

        // The time during which a QR code has been detected.
        @SerializedName("qrCodeDetectedTime") val qrCodeDetectedTime: Long? = null,

        // The time during which a valid QR code has been detected.
        @SerializedName("qrCodeValidTime") val qrCodeValidTime: Long? = null,

        // The number of rejected frames.
        @SerializedName("rejectedFramesCount") val rejectedFramesCount: Int? = null,

        // The time during which a sharp document has been detected.
        @SerializedName("sharpDocumentTime") val sharpDocumentTime: Long? = null,

        // The last detected first sharpness score of the document.
        @SerializedName("sharpnessScore1") val sharpnessScore1: Float? = null,

        // The last detected second sharpness score of the document.
        @SerializedName("sharpnessScore2") val sharpnessScore2: Float? = null,

        // The last known status of the torch.
        @SerializedName("torchOn") val torchOn: Boolean? = null,

        // The total time that the torch has been enabled.
        @SerializedName("torchOnTime") val torchOnTime: Long? = null,

        // The trace log of the VIZ.
        @SerializedName("vizTraceLog") val vizTraceLog: String? = null,
)
