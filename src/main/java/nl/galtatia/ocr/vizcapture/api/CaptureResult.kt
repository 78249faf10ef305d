package nl.galtatia.ocr.vizcapture.api

import android.graphics.Bitmap
import androidx.annotation.Keep
import nl.galtatia.mrtd.model.CaptureMode
import nl.galtatia.mrtd.model.Feature
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

/**
 * A captured page: the straightened page image and what was found on it. Times are in
 * milliseconds.
 */
@Keep
interface CaptureResult {
    /**
     * documentImage is the only image that can never be null; both "after" times are milliseconds
     * and may be null.
     */
    val captureMode: CaptureMode
    val pageCaptureConfiguration: PageCaptureConfiguration?
    val documentImage: Bitmap
    val features: Features?
    val qualityCriteria: QualityCriteria?
    val machineReadableZone: MachineReadableZone?
    val qRCodeResult: QRCodeResult?
    val documentFirstSeenAfter: Long?
    val documentCapturedAfter: Long?
    val numberOfFullResAttempts: Int

    /**
     * The part of [documentImage] the feature covers, or null when it has no coordinates.
     */
    fun extractFeature(feature: Feature?): Bitmap?
}
