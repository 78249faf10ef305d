package com.pelmelin.core.components

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view the user can zoom with two fingers (1x to 4x) around the pinch point.
 */
class TouchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    private val zoom = Matrix()
    private var scale = 1f

    /**
     * Runs only from onTouchEvent, so the zoom state changes on touch events alone.
     */
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamped to 1x to 4x. At 3.5x a pinch factor of 1.5 would give 5.25x, so it stops at
            // 4x.
            val newScale = (scale * detector.scaleFactor).coerceIn(1f, 4f)
            // Only the clamped step is applied (4 / 3.5 ≈ 1.14), so the matrix never drifts from
            // scale.
            val factor = newScale / scale
            scale = newScale
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            // Back at 1x this drops the translation built up by the pinches, so the image sits
            // fitted again.
            if (scale == 1f) zoom.reset()
            // The fit is applied first and the zoom after it, so the focus points stay in view
            // pixels.
            imageMatrix = Matrix(baseMatrix()).apply { postConcat(zoom) }
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    /** Fits the image centred into the view, like FIT_CENTER. */
    private fun baseMatrix(): Matrix {
        val drawable = drawable ?: return Matrix()
        // The smaller ratio fits both sides. A 1000x500 image in a 500x500 view gives 0.5, leaving
        // 125px above and below.
        val fit = minOf(width.toFloat() / drawable.intrinsicWidth, height.toFloat() / drawable.intrinsicHeight)
        return Matrix().apply {
            setScale(fit, fit)
            postTranslate((width - drawable.intrinsicWidth * fit) / 2f, (height - drawable.intrinsicHeight * fit) / 2f)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Re-fits to the new size and keeps the current zoom.
        imageMatrix = Matrix(baseMatrix()).apply { postConcat(zoom) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Always true: a view that refuses ACTION_DOWN gets none of the gesture's later events.
        return true
    }
}
