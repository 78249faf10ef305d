package app.trace

/**
 * A face location in a frame, each edge a fraction of the frame's width or height.
 */
data class NormalizedRect(val left: Float, val right: Float, val top: Float, val bottom: Float) {
    val x: Float get() = left
    val y: Float get() = top
    /**
     * Also a fraction: left 0.25 and right 0.75 give 0.5.
     */
    val width: Float get() = right - left
    val height: Float get() = bottom - top
}
