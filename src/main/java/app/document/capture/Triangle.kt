/*
 * Three corner points whose centroid is the mean of their coordinates.
 */
package app.document.capture

internal class Triangle(
    private val p1: Point2,
    private val p2: Point2,
    private val p3: Point2
) {
    fun centroid() = Point2((p1.x + p2.x + p3.x) / 3.0f, (p1.y + p2.y + p3.y) / 3.0f)
}
