package focus

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Draws the square that shows where a tap focused the camera, until [clear] is called.
 */
class TouchFocusOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        isAntiAlias = true
    }
    private var focusRect: RectF? = null

    /**
     * Keeps the caller's RectF, not a copy, so later changes to it appear on the next redraw.
     */
    fun show(rect: RectF, color: Int) {
        focusRect = rect
        paint.color = color
        // invalidate() must run on the UI thread; it only schedules onDraw.
        invalidate()
    }

    fun clear() {
        focusRect = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn while no rect is set.
        focusRect?.let { canvas.drawRect(it, paint) }
    }
}
