// Stand-in for the phone's YUV-to-JPEG encoder (YuvImage.compressToJpeg), which Robolectric's
// graphics lack (it writes nothing and answers false): a shadow that converts the NV21 data of the
// rectangle to RGB (BT.601) and compresses that bitmap as JPEG.
// Install with @Config(shadows = {StandInYuvImage.class}).
package camera.standin

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(YuvImage::class)
class StandInYuvImage {
    @RealObject
    private lateinit var image: YuvImage

    @Implementation
    protected fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        // A YUY2 frame throws IllegalArgumentException here, unlike Android's YuvImage, which also
        // compresses YUY2.
        require(image.yuvFormat == ImageFormat.NV21) { "only NV21 frames" }
        val data = image.yuvData
        val (yStride, vuStride) = image.strides.let { it[0] to it[1] }
        val vuStart = yStride * image.height
        val argb = IntArray(rectangle.width() * rectangle.height())
        for (row in rectangle.top until rectangle.bottom) {
            for (col in rectangle.left until rectangle.right) {
                val y = 1.164f * ((data[row * yStride + col].toInt() and 0xff) - 16)
                val vu = vuStart + row / 2 * vuStride + (col and 1.inv())
                val v = (data[vu].toInt() and 0xff) - 128
                val u = (data[vu + 1].toInt() and 0xff) - 128
                val r = (y + 1.596f * v).toInt().coerceIn(0, 255)
                val g = (y - 0.392f * u - 0.813f * v).toInt().coerceIn(0, 255)
                val b = (y + 2.017f * u).toInt().coerceIn(0, 255)
                argb[(row - rectangle.top) * rectangle.width() + col - rectangle.left] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        return Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
