/*
 * Summarises face detection across pages as counts: faces found and matched, pages seen, whether
 * the front and back matched, and the normalized face locations. Matches or faces are reported
 * only when their count is above zero.
 */
package app.document.capture

import app.trace.NormalizedRect

class FaceCountResult(
  matchedFaceCount: Int = 0,
  pageCount: Int = 0,
  matchingPageMetricsForFace: List<*> = emptyList<Any?>(),
  faceCount: Int = 0,
  frontMatched: Boolean = false,
  backMatched: Boolean = false,
  faceLocations: List<NormalizedRect> = emptyList()
) : FaceResult() {

  val matchedFaceCount: Int = matchedFaceCount

  val pageCount: Int = pageCount

  override val matchingPageMetrics: List<*> = matchingPageMetricsForFace

  val faceCount: Int = faceCount

  val faceLocations: List<NormalizedRect> = faceLocations

  val frontMatched: Boolean = frontMatched

  val backMatched: Boolean = backMatched

  override fun hasMatches(): Boolean = matchedFaceCount > 0

  override fun hasFaces(): Boolean = faceCount > 0
}
