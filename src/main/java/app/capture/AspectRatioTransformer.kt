/*
 * Scales a TextureView's content about the view's center so a video of the given size keeps its
 * aspect ratio inside the view. Only the axis on which the video is relatively narrower is shrunk.
 */
package app.capture

import android.graphics.Matrix
import android.view.TextureView

internal object AspectRatioTransformer {

    fun applyAspectFitTransform(
        overlayView: TextureView,
        videoWidth: Int,
        videoHeight: Int
    ) {
        // Zero sizes would divide by zero in the ratios below, so the current transform is left as
        // it is.
        if (overlayView.width == 0 || overlayView.height == 0 || videoWidth == 0 || videoHeight == 0) return

        val viewWidth = overlayView.width.toFloat()
        val viewHeight = overlayView.height.toFloat()
        val viewRatio = viewWidth / viewHeight
        val videoRatio = videoWidth.toFloat() / videoHeight.toFloat()

        val scaleX: Float
        val scaleY: Float
        // For example, a 1000x500 view (ratio 2) showing 4:3 video gives scaleX 1.333 / 2 ≈ 0.667
        // and scaleY 1.
        if (videoRatio < viewRatio) {
            scaleX = videoRatio / viewRatio
            scaleY = 1f
        } else {
            scaleX = 1f
            scaleY = viewRatio / videoRatio
        }

        val matrix = Matrix()
        matrix.setScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2)
        overlayView.setTransform(matrix)
    }
}
