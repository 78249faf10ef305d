package capture

import android.graphics.Bitmap
import android.util.SizeF
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration

/**
 * Receives what the VIZ processor finds, frame by frame and when a page is captured.
 */
interface ProcessorListener {
    /**
     * The state of one processed frame. [configuration] is the page located in the frame, or null
     * when none is; the checks that were not run are null. Returns true when the status was
     * passed on.
     */
    fun onFrameStatus(
        configuration: PageCaptureConfiguration?,
        isSizeOK: Boolean?,
        isBlurEnabled: Boolean?,
        isGlareOnDocument: Boolean?,
        isFingerOnDocument: Boolean?,
        isImageZoneFound: Boolean?,
        isMRZZoneFound: Boolean,
        hasValidMRZLayout: Boolean,
        isQRCodeZoneFound: Boolean,
        hasValidQRCodeContent: Boolean,
        averageBrightness: Float,
    ): Boolean

    /**
     * A page was captured: the straightened page [image] and what was read from it.
     */
    fun onCaptured(
        pageConfiguration: PageCaptureConfiguration?,
        image: Bitmap,
        criteria: QualityCriteria?,
        features: Features?,
        machineReadableZone: MachineReadableZone?,
        phone: String?,
        degraded: Boolean,
        manual: Boolean,
        numberOfAttempts: Int,
        expectedNumberOfSides: String?,
    )

    fun onPreviewSize(size: SizeF)

    fun onGuidanceFrame(size: SizeF, pageConfiguration: PageCaptureConfiguration)

    /**
     * A problem the capture recovered from.
     */
    fun onException(error: Exception)

    /**
     * A problem that ends the capture.
     */
    fun onError(error: Throwable)
}
