/*
 * Holds one capture outcome: its timestamp, the photo's OCR result, the preview frame, the
 * optional page configuration, quality criteria and features, and an acceptance flag.
 */
package app.capture

import app.document.capture.OcrResult2
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration

class CaptureResult(
    val timestamp: Long,
    val photoResult: OcrResult2,
    val previewResult: CaptureFrame,
    val captureConfiguration: PageCaptureConfiguration?,
    val qualityCriteria: QualityCriteria?,
    val features: Features?,
    val isAccepted: Boolean)
