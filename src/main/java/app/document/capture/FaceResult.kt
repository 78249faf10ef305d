package app.document.capture

/**
 * Face search results come either as located boxes or as plain counts.
 */
sealed class FaceResult {
  abstract val hasMatches: Boolean
  abstract val hasFaces: Boolean
  abstract val matchingPageMetrics: List<*>
}
