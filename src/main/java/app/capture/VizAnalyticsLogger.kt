/*
 * Turns the outcome of one VIZ capture into model objects and passes them to a RemoteLogger. It
 * also offers thin pass-throughs for startup counts, compute frameworks, OCR versions, throwables
 * and flushing pending logs. logVizCapture is the main path. It maps the page type to an ImageType
 * and builds a VIZCapture summary from the request, the viable configurations, the completion and
 * the timing. When a result exists it also builds a VIZImage holding the JPEG-encoded document
 * image and optional MRZ and QR sessions. It logs these, then the session's captured image, then
 * the device orientation. The remote logger is the only state, and every method uses it.
 */
package app.capture

import android.content.Context
import android.graphics.Bitmap
import analytics.viz2.VizEventMapper
import app.document.capture.MrzImageZone
import pk.mrzTypeOf
import app.trace.VizCaptureSession
import nl.galtatia.analytics.utils.ReadIDOrientationHelper
import nl.galtatia.logging.ImageType
import nl.galtatia.logging.android.RemoteLogger
import nl.galtatia.mrtd.model.Dimension
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.QRCodeType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VIZCapture
import nl.galtatia.mrtd.model.VIZCaptureRequest
import nl.galtatia.mrtd.model.VIZCaptureResult
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZOCRSession
import nl.galtatia.mrtd.model.VIZQRCodeSession
import nl.galtatia.ocr.vizcapture.api.CaptureCompletion
import nl.galtatia.ocr.vizcapture.api.CaptureRequestConfiguration
import nl.galtatia.ocr.vizcapture.api.CaptureRequestOption
import nl.galtatia.ocr.vizcapture.api.CaptureResult
import nl.galtatia.ocr.vizcapture.api.MRZValidation
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageType
import nl.galtatia.ocr.vizcapture.api.QRCodeValidation
import java.io.ByteArrayOutputStream
import java.util.logging.Level

class VizAnalyticsLogger(
    private val remoteLogger: RemoteLogger
) {

    /**
     * Builds the remote logger from a context and a ReadID session.
     */
    constructor(context: Context, readIDSession: ReadIDSession) : this(
        RemoteLogger.create(context, readIDSession)
    )

    private fun toImageType(pageType: PageType): ImageType {
        return when (pageType) {
            PageType.BACK -> ImageType.BACK
            PageType.FRONT -> ImageType.FRONT
            PageType.CUSTOM -> ImageType.CUSTOM
        }
    }

    /**
     * Any completion other than SUCCESS or CANCELLED, whatever it is, is reported as FAILURE.
     */
    private fun toCompletion(vizCompletion: CaptureCompletion): VIZCapture.Completion {
        return when (vizCompletion) {
            CaptureCompletion.SUCCESS -> VIZCapture.Completion.SUCCESS
            CaptureCompletion.CANCELLED -> VIZCapture.Completion.CANCELLED
            else -> VIZCapture.Completion.FAILURE
        }
    }

    private fun buildCapture(
        result: CaptureResult?,
        captureRequestConfiguration: CaptureRequestConfiguration,
        viableConfigurations: List<PageCaptureConfiguration>,
        completion: CaptureCompletion,
        duration: Long?
    ): VIZCapture {
        // Each field is null-chained, so a null result gives a VIZCaptureResult made entirely of
        // nulls. Dimension takes height before width.
        val imageResult = VIZCaptureResult(
            result?.pageCaptureConfiguration?.description,
            result?.documentFirstSeenAfter, result?.documentCapturedAfter,
            result?.numberOfFullResAttempts,
            result?.documentImage?.let { Dimension(it.height, it.width) }
        )

        val capturedDocument = buildCaptureRequest(captureRequestConfiguration)

        // The viable configurations are reduced to their descriptions.
        return VIZCapture(
            capturedDocument,
            viableConfigurations.map { it.description }.toList(),
            imageResult,
            toCompletion(completion), null, duration
        )
    }

    /**
     * Each capture option becomes a boolean that tells whether the request has it.
     */
    private fun buildCaptureRequest(captureRequest: CaptureRequestConfiguration): VIZCaptureRequest {
        return VIZCaptureRequest(
            captureRequest.description,
            requireSharpImage = captureRequest.hasCaptureOption(CaptureRequestOption.REQUIRE_SHARP_IMAGE),
            requireNoGlareOnDocument = captureRequest.hasCaptureOption(CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT),
            requireNoFingerOnDocument = captureRequest.hasCaptureOption(CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT),
            requireMRZ = captureRequest.hasCaptureOption(CaptureRequestOption.REQUIRE_MRZ),
            requireQRCode = captureRequest.hasCaptureOption(CaptureRequestOption.REQUIRE_QR_CODE),
            requireFaceImage = captureRequest.hasCaptureOption(CaptureRequestOption.REQUIRE_FACE_IMAGE),
            allowLoweringQualityRequirements = captureRequest.hasCaptureOption(CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS),
            allowDisregardingFaceImageRequirement = captureRequest.hasCaptureOption(CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT),
            allowDisregardingMRZRequirement = captureRequest.hasCaptureOption(CaptureRequestOption.ALLOW_DISREGARDING_MRZ_REQUIREMENT),
            allowDisregardingQRCodeRequirement = captureRequest.hasCaptureOption(CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT),
            mrzValidation = when (captureRequest.mrzValidation) {
                // This mapping is exhaustive with no else branch, so a new library value would
                // stop this from compiling.
                MRZValidation.NO_VALIDATION -> VIZCaptureRequest.MRZValidation.NO_VALIDATION
                MRZValidation.ACCESS_CONTROL -> VIZCaptureRequest.MRZValidation.ACCESS_CONTROL
                MRZValidation.FULL -> VIZCaptureRequest.MRZValidation.FULL
            },
            allowManualCaptureAfter = captureRequest.allowManualCaptureAfter
        )
    }

    private fun buildImage(
        result: CaptureResult,
        ocrSession: VIZOCRSession?
    ): VIZImage {
        // A QR session exists only when the QR result has a value. Only the DUTCH_BSN validation
        // maps to a named type, and everything else becomes UNKNOWN.
        val qrCodeSession = result.qRCodeResult?.value?.let { codeData ->
            VIZQRCodeSession(
                when (result.qRCodeResult?.validation) {
                    QRCodeValidation.DUTCH_BSN -> QRCodeType.DUTCH_BSN
                    else -> QRCodeType.UNKNOWN
                },
                codeData
            )
        }

        val imageData = ByteArrayOutputStream().also {
            // The whole document bitmap is encoded as JPEG at quality 90 into memory.
            result.documentImage.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }

        // Image size comes from the bitmap, not from the encoded bytes.
        val image = Image(
            result.documentImage.width, result.documentImage.height,
            Image.ImageDataType.TYPE_JPEG,
            imageData.toByteArray()
        )

        return VIZImage(
            result.pageCaptureConfiguration?.description,
            result.captureMode,
            result.qualityCriteria,
            result.features,
            image,
            ocrSession,
            qrCodeSession
        )
    }

    /**
     * Flushes whatever the remote logger has queued.
     */
    fun sendPendingLogs() {
        remoteLogger.send()
    }

    fun incrementVizStartupCount(context: Context) {
        remoteLogger.increaseVizStartupCount(context)
    }

    fun logComputeFrameworks(
        context: Context?,
        useVulkan: Boolean,
    ) {
        // Without a context nothing is logged.
        if (context == null) return
        val computeApi = if (useVulkan) {
            "vulkan"
        } else {
            "renderscript"
        }
        // Framework names are lowercased before logging.
        val availableFrameWorks = ComputeFrameworks
            .getAvailable(context)
            .map { it.name.lowercase() }
        remoteLogger.logComputeFrameworks(computeApi, availableFrameWorks)
    }

    fun logOcrVersion(
        coreVersionName: String,
        ocrVersionName: String,
        imageModelVersion: String?,
    ) {
        remoteLogger.logOcrVersion(
            coreVersionName,
            ocrVersionName,
            imageModelVersion
        )
    }

    /**
     * Throwables are always logged at SEVERE level.
     */
    fun logThrowable(throwable: Throwable) {
        remoteLogger.log(Level.SEVERE, throwable)
    }

    fun logVizCapture(
        captureRequestConfiguration: CaptureRequestConfiguration,
        pageCaptureConfiguration: PageCaptureConfiguration,
        pageCaptureConfigurations: List<PageCaptureConfiguration>,
        captureCompletion: CaptureCompletion,
        duration: Long?,
        result: CaptureResult?,
        vizSession: VizCaptureSession?,
        context: Context,
        rotation: Int?,
    ) {
        // The same ImageType keys the capture, captured-image and orientation logs below.
        val viamType = toImageType(pageCaptureConfiguration.pageType)
        val vizCapture = buildCapture(
            result,
            captureRequestConfiguration,
            pageCaptureConfigurations, captureCompletion,
            duration
        )

        // The MRZ type is derived from the zone, and its lines are joined with newlines into one
        // string.
        val ocrSession = result?.machineReadableZone?.let { mrz ->
            VIZOCRSession.withMRZ(
                mrz.mrzTypeOf(),
                mrz.lines.joinToString(separator = "\n")
            )
        }

        // Without a result there is no image to log, so vizImage is null.
        val vizImage = if (result != null) buildImage(result, ocrSession) else null
        val fastCaptureModeEnabled = captureRequestConfiguration.hasCaptureOption(
            CaptureRequestOption.FAST_CAPTURE_MODE
        )
        val machineReadableZone = result?.machineReadableZone
        // Decoded lines exist only for an MrzImageZone. Their first part is sent as a FloatArray
        // and their second part as is.
        val decodedLines = (machineReadableZone as? MrzImageZone)?.let {
            VizEventMapper.decodeLines(it)
        }
        // Unlike the decoded lines, the validator is looked up for any kind of zone.
        val customMrzValidator = machineReadableZone?.let {
            VizEventMapper.getCustomValidator(it)
        }
        remoteLogger.logVIZCapture(
            viamType, vizCapture, vizImage, fastCaptureModeEnabled,
            decodedLines?.first?.toFloatArray(), decodedLines?.second, customMrzValidator
        )
        // The completion is set on the session before its captured image is logged.
        vizSession?.let {
            it.setCompletion(captureCompletion)
            remoteLogger.log(
                viamType,
                it.capturedImage
            )
        }

        val helper = ReadIDOrientationHelper
        val screenDeviceOrientation = helper.getScreenDeviceOrientation(context)
        // The caller's rotation is passed in to derive the physical orientation.
        val physicalDeviceOrientation =
            helper.getPhysicalDeviceOrientation(context, rotation)
        remoteLogger.logVIZDeviceOrientation(
            viamType,
            helper.run { screenDeviceOrientation.toOrientation() },
            helper.run { physicalDeviceOrientation.toOrientation() }
        )
    }
}
