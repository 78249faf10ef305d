package app.image2

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * Image helpers for captured pages.
 */
object ImageUtils {
    /**
     * Turns the bitmap clockwise by [degrees]; 0 returns the same bitmap.
     */
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        // Returns the same instance, not a copy, for 0, 360, -360 and so on. A caller that
        // recycles the result also recycles the input.
        if (degrees % 360 == 0) return bitmap
        // A positive angle turns clockwise in the y-down screen coordinates.
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // The result is sized to the rotated bounds, so a 400x300 bitmap turned by 90 becomes
        // 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}

/**
 * The right-angle turn that undoes [rotation] degrees, in 0..270: a box found in an image turned
 * by 90 goes back with 270.
 */
fun quarterTurns(rotation: Int): Int = (360 - rotation % 360) % 360

/**
 * A whole-pixel size, or a point read as (x, y).
 */
data class Size2(val width: Int, val height: Int)
