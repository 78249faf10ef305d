package app.capture

import app.document.capture.Point2
import app.document.capture.Quadrilateral
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class PageGeometryTest {
    /**
     * A card (85.6 x 53.98 mm), 400 mm away, turned 20 degrees about its horizontal axis and 15
     * about its vertical one, seen by a pinhole camera (focal length 1000 px) whose optical axis
     * goes through the middle of a 1920 x 1080 frame.
     */
    private val tilted: Quadrilateral = run {
        val a = Math.toRadians(20.0)
        val b = Math.toRadians(15.0)
        fun project(x: Double, y: Double): Point2 {
            val y1 = y * cos(a)
            val z1 = y * sin(a)
            val x2 = x * cos(b) + z1 * sin(b)
            val z2 = 400.0 - x * sin(b) + z1 * cos(b)
            return Point2(960 + 1000 * x2 / z2, 540 + 1000 * y1 / z2)
        }
        Quadrilateral(project(-42.8, -26.99), project(42.8, -26.99), project(-42.8, 26.99), project(42.8, 26.99))
    }

    @Test
    fun aspectRatioOfAPageSeenInPerspectiveIsThePagesOwn() {
        assertEquals(85.6 / 53.98, tilted.aspectRatio(1920, 1080), 0.01)
    }

    @Test
    fun pageTransformMapsTheOutputCornersOntoTheBorder() {
        val transform = PageTransformFactory.createTransformFromBorder(85.6 / 53.98, tilted, 960, 540)

        assertEquals(856, transform.width)
        assertEquals(540, transform.height)
        val w = transform.width.toFloat()
        val h = transform.height.toFloat()
        listOf(
            Point2(0f, 0f) to tilted.leftTop, Point2(w, 0f) to tilted.rightTop,
            Point2(0f, h) to tilted.leftBottom, Point2(w, h) to tilted.rightBottom,
        ).forEach { (out, corner) ->
            assertEquals(0f, out.transformBy(transform.homography).distanceTo(corner), 0.5f)
        }
    }
}
