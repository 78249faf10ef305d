package nl.galtatia.analytics.models

import androidx.annotation.Keep
import serialization.JsonName

@Keep
data class CaptureTrace(
        // The average time spent on processing an image frame.
        @JsonName("averageFrameProcessingTime") val averageFrameProcessingTime: Long? = null,

        // The last detected battery level.
        @JsonName("batteryLevel") val batteryLevel: Float? = null,

        // The last detection of battery saving or low power mode.
        @JsonName("batterySavingOrLowPowerMode") val batterySavingOrLowPowerMode: Boolean? = null,

        // The time during which a document has been detected.
        @JsonName("documentDetectedTime") val documentDetectedTime: Long? = null,

        // The number of detected faces.
        @JsonName("faceCount") val faceCount: Int? = null,

        // The time during which a face image has been detected.
        @JsonName("faceImageDetectedTime") val faceImageDetectedTime: Long? = null,

        // The time during which a finger has been detected.
        @JsonName("fingerDetectedTime") val fingerDetectedTime: Long? = null,

        @JsonName("frameSelectionDelay") val frameSelectionDelay: FrameSelectionDelay? = null,

        // The time during which glare on the document has been detected.
        @JsonName("glareDetectedTime") val glareDetectedTime: Long? = null,

        // The last detected score for glare on the document.
        @JsonName("glareScore") val glareScore: Float? = null,

        // The maximum number of faces detected.
        @JsonName("maxFaceCount") val maxFaceCount: Int? = null,

        // The maximum number of QR codes detected.
        @JsonName("maxQRCodeCount") val maxQRCodeCount: Int? = null,

        // The time during which an MRZ has been detected.
        @JsonName("mrzDetectedTime") val mrzDetectedTime: Long? = null,

        // The time during which a valid MRZ has been detected.
        @JsonName("mrzValidTime") val mrzValidTime: Long? = null,

        // The time during which multiple faces have been detected.
        @JsonName("multipleFacesDetectedTime") val multipleFacesDetectedTime: Long? = null,

        // The time during which multiple QR codes have been detected.
        @JsonName("multipleQRCodesDetectedTime") val multipleQRCodesDetectedTime: Long? = null,

        // The resolution of the preview.
        @JsonName("previewResolution") val previewResolution: Dimensions? = null,

        // The number of detected QR codes.
        @JsonName("qrCodeCount") val qrCodeCount: Int? = null,

        // The time during which a QR code has been detected.
        @JsonName("qrCodeDetectedTime") val qrCodeDetectedTime: Long? = null,

        // The time during which a valid QR code has been detected.
        @JsonName("qrCodeValidTime") val qrCodeValidTime: Long? = null,

        // The number of rejected frames.
        @JsonName("rejectedFramesCount") val rejectedFramesCount: Int? = null,

        // The time during which a sharp document has been detected.
        @JsonName("sharpDocumentTime") val sharpDocumentTime: Long? = null,

        // The last detected first sharpness score of the document.
        @JsonName("sharpnessScore1") val sharpnessScore1: Float? = null,

        // The last detected second sharpness score of the document.
        @JsonName("sharpnessScore2") val sharpnessScore2: Float? = null,

        // The last known status of the torch.
        @JsonName("torchOn") val torchOn: Boolean? = null,

        // The total time that the torch has been enabled.
        @JsonName("torchOnTime") val torchOnTime: Long? = null,

        // The trace log of the VIZ.
        @JsonName("vizTraceLog") val vizTraceLog: String? = null,
)
