package app.document.capture

class FaceCountResult(
  matchedFaceCount: Int = 0,
  pageCount: Int = 0,
  matchingPageMetricsForFace: List<*> = emptyList<Any?>(),
  faceCount: Int = 0,
  frontMatched: Boolean = false,
  backMatched: Boolean = false,
  faceLocations: List<*> = emptyList<Any?>()
) : FaceResult() {

  val matchedFaceCount: Int = matchedFaceCount

  val pageCount: Int = pageCount

  override val matchingPageMetrics: List<*> = matchingPageMetricsForFace

  val faceCount: Int = faceCount

  val faceLocations: List<*> = faceLocations

  /**
   * Each side reports its own match, independent of matchedFaceCount.
   */
  val frontMatched: Boolean = frontMatched

  val backMatched: Boolean = backMatched

  /**
   * Counts of zero or below mean no matches or faces.
   */
  override val hasMatches: Boolean = matchedFaceCount > 0

  override val hasFaces: Boolean = faceCount > 0
}
