package app.document.capture

/**
 * Sealed base of FaceCountResult and FaceMatchResult, exposing match and face checks plus page
 * metrics.
 */
sealed class FaceResult {
  abstract fun hasMatches(): Boolean
  abstract fun hasFaces(): Boolean
  abstract val matchingPageMetrics: List<*>
}
