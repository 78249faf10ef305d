/*
 * Groups one capture's page formats, image, regions, face match and trace frame; mrz is derived
 * once at construction from parser and bitmap, null without a parser.
 */
package app.document.capture

import android.graphics.Bitmap
import android.graphics.Rect
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.vizcapture.api.PageMetrics
import app.trace.VIZDetectionTraceFrame

class OcrResult2(
    val pageMetrics: List<PageMetrics>,
    val bitmap: Bitmap?,
    val imageRect: Rect?,
    val parser: MrzResult?,
    val faceQRCodeResult: FaceMatchResult,
    val faceRect: Rect?,
    val ocrResult: VIZDetectionTraceFrame?,
) {
    val mrz: MachineReadableZone? = parser?.attachImage(bitmap)
}
