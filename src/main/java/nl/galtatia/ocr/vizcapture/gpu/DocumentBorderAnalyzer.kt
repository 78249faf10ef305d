package nl.galtatia.ocr.vizcapture.gpu

import app.document.capture.Quadrilateral

/**
 * Looks at the band along the document border for glare and for a finger covering the border.
 * [prepareInputs] hands over the border bands for the frame, [evaluate] gives the glare result and
 * [detectDocumentBorder] the finger check (null when it was not run).
 */
interface DocumentBorderAnalyzer {
    /**
     * Must run for a frame before evaluate and detectDocumentBorder, since they work on the bands
     * it hands over.
     */
    fun prepareInputs(actual: Quadrilateral, inside: Quadrilateral, edge: Quadrilateral, outside: Quadrilateral, runConnectedComponents: Boolean)
    fun detectDocumentBorder(runConnectedComponents: Boolean, documentBorder: Quadrilateral): Boolean?
    fun evaluate(): BorderResult
    fun updateDimensions(width: Int, height: Int)
    fun destroy()

    /**
     * [glare] is true when [glareScore], the fraction of the frame covered by glare, is too high.
     */
    class BorderResult(val glare: Boolean, val glareScore: Float)
}
