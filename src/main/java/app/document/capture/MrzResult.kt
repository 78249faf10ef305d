/*
 * Carries one recognized machine-readable zone text with its character boxes, offset and scores,
 * and wraps them into an MrzImageZone, without an image through toZone or with a bitmap through
 * attachImage.
 */
package app.document.capture

import android.graphics.Bitmap
import android.graphics.Rect
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

class MrzResult(
    private val machineReadableZoneString: String,
    private val rect: Rect?,
    val characters: List<List<Rect>>,
    private val offset: Int,
    private val ocrModelVersion: String,
    private val ocrScores: Array<FloatArray>
) {
    fun toZone(): MachineReadableZone = MrzImageZone(machineReadableZoneString, characters, null, offset, ocrScores)

    fun getRect() = this.rect

    fun attachImage(image: Bitmap?) = MrzImageZone(machineReadableZoneString, characters, image, offset, ocrScores)

    fun getOcrModelVersion(): String {
        return ocrModelVersion
    }
}
