/*
 * Holds the outcome of detecting a document in a frame. Every variant carries the detected edges
 * and the page metrics that matched. MappedResult also has a border quadrilateral and a
 * PageTransform. PartialResult has metrics but no mapping.
 */
package app.capture

import nl.galtatia.ocr.vizcapture.api.PageMetrics

import app.document.capture.DocumentEdges
import app.document.capture.Quadrilateral

sealed class DocumentDetectionResult(
    val documentBorderResult: DocumentEdges,
    val matchingPageMetrics: List<PageMetrics>
) {
    class MappedResult(
        documentBorderResult: DocumentEdges,
        val documentBorder: Quadrilateral,
        matchingPageMetrics: List<PageMetrics>,
        val mapping: PageTransform,
    ) : DocumentDetectionResult(documentBorderResult, matchingPageMetrics)

    /**
     * No page metrics matched, so the list passed up is always empty.
     */
    class UnmatchedResult(
        documentBorderResult: DocumentEdges,
    ) : DocumentDetectionResult(documentBorderResult, listOf())

    class PartialResult(documentBorderResult: DocumentEdges, matchingPageMetrics: List<PageMetrics>) : DocumentDetectionResult(
        documentBorderResult,
        matchingPageMetrics
    )
}
