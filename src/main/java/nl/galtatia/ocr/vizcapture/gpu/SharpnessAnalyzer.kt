/*
 * Contract for a sharpness check: prepare one or several document regions, then analyze them to
 * get per-region counts, an overall sharp flag and a score.
 */
package nl.galtatia.ocr.vizcapture.gpu

import app.document.capture.Quadrilateral

interface SharpnessAnalyzer {
    fun updateDimensions(width: Int, height: Int)

    fun prepareDocument(documentInside: Quadrilateral)

    fun prepareBlocks(documentInside: List<Quadrilateral>, lowResolution: Boolean)

    fun destroy()

    fun analyze(lowResolution: Boolean): SharpnessResult

    class SharpnessResult(val sharpBlocks: IntArray, val sharp: Boolean, val sharpness: Float)
}
