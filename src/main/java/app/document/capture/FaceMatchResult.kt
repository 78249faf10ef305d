/*
 * Describes one face match on a page: optional bounding and portrait boxes, a page index, a label,
 * a match type and all face locations. A match is reported only when a bounding box exists, and a
 * face only when a portrait box exists. scale returns a copy with both boxes rotated about a
 * centre point.
 */
package app.document.capture

import app.trace.NormalizedRect

import android.graphics.Rect
import app.image2.rotate

class FaceMatchResult(
  boundingBox: Rect? = null,
  pageIndex: Int = 0,
  matchingPageMetricsForFace: List<*> = emptyList<Any?>(),
  allFaceLocations: List<NormalizedRect> = emptyList(),
  portraitBox: Rect? = null,
  label: String? = null,
  matchType: Int = 0
) : FaceResult() {

  val boundingBox: Rect? = boundingBox
  val pageIndex: Int = pageIndex
  override val matchingPageMetrics: List<*> = matchingPageMetricsForFace
  val faceLocations: List<NormalizedRect> = allFaceLocations
  val portraitBox: Rect? = portraitBox
  val label: String? = label
  val matchType: Int = matchType

  /**
   * Both flags are fixed at construction; since the boxes are vals, the flags stay consistent with
   * them.
   */
  private val hasBoundingBox = boundingBox != null
  private val hasPortraitBox = portraitBox != null

  override fun hasMatches(): Boolean = hasBoundingBox

  override fun hasFaces(): Boolean = hasPortraitBox

  /**
   * Returns a copy whose boxes are rotated [rotationsCount] times around [center].
   */
  fun scale(rotationsCount: Int, center: Point2): FaceMatchResult {
    // Zero rotations returns this same instance, not a copy.
    if (rotationsCount == 0) {
      return this
    }
    // pageIndex drops by rotationsCount, so page 3 with 1 rotation becomes 2; metrics, face
    // locations, label and match type carry over unchanged, and null boxes stay null.
    return FaceMatchResult(
      boundingBox = boundingBox?.let { it.rotate(rotationsCount, center) },
      pageIndex = pageIndex - rotationsCount,
      matchingPageMetricsForFace = matchingPageMetrics,
      allFaceLocations = faceLocations,
      portraitBox = portraitBox?.let { it.rotate(rotationsCount, center) },
      label = label,
      matchType = matchType
    )
  }
}
