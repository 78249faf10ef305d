// Stand-in for the camera's frame buffers: a test image as the YUV_420_888 ImageProxy CameraX
// hands to an analyzer, and the media Image it wraps.
package camera.standin

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.nio.ByteBuffer

fun TestImage.toBitmap(): Bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)

/** The image turned a quarter clockwise (what a sensor mounted that way sees of an upright scene). */
fun TestImage.turnedClockwise(): TestImage =
    TestImage(height, width, IntArray(argb.size) { argb[(height - 1 - it % height) * width + it / height] })

/**
 * The image as Y, U and V planes (BT.601, chroma at half resolution).
 */
fun TestImage.toYuvPlanes(): Array<ByteArray> {
    val cw = (width + 1) / 2
    val ch = (height + 1) / 2
    val y = ByteArray(width * height)
    val u = ByteArray(cw * ch)
    val v = ByteArray(cw * ch)
    for (row in 0 until height) {
        for (col in 0 until width) {
            val p = argb[row * width + col]
            val r = (p shr 16) and 0xff
            val g = (p shr 8) and 0xff
            val b = p and 0xff
            y[row * width + col] = ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).coerceIn(0, 255).toByte()
            if (row % 2 == 0 && col % 2 == 0) {
                val i = (row / 2) * cw + col / 2
                u[i] = ((-38 * r - 74 * g + 112 * b + 128 shr 8) + 128).coerceIn(0, 255).toByte()
                v[i] = ((112 * r - 94 * g - 18 * b + 128 shr 8) + 128).coerceIn(0, 255).toByte()
            }
        }
    }
    return arrayOf(y, u, v)
}

/** The image as NV21: the Y plane, then V and U interleaved. */
fun TestImage.toNv21(): ByteArray {
    val (y, u, v) = toYuvPlanes()
    val out = y.copyOf(y.size + u.size * 2)
    for (i in u.indices) {
        out[y.size + 2 * i] = v[i]
        out[y.size + 2 * i + 1] = u[i]
    }
    return out
}

/**
 * The image as a CameraX frame. With [pixelStride] 2 the chroma planes share one interleaved
 * buffer, as on most devices.
 */
fun TestImage.toImageProxy(timestampNanos: Long = 0L, rotationDegrees: Int = 0, pixelStride: Int = 1): StandInImageProxy {
    val (y, u, v) = toYuvPlanes()
    val cw = (width + 1) / 2
    val planes: Array<ImageProxy.PlaneProxy> = if (pixelStride == 1) {
        arrayOf(Plane(y, width, 1), Plane(u, cw, 1), Plane(v, cw, 1))
    } else {
        // V U V U ..., U plane starting one byte later, both with a row stride of the full width.
        val vu = ByteArray(u.size * 2)
        for (i in u.indices) {
            vu[2 * i] = v[i]
            vu[2 * i + 1] = u[i]
        }
        val uBuffer = ByteBuffer.wrap(vu, 1, vu.size - 1).slice()
        arrayOf(Plane(y, width, 1), Plane(uBuffer, cw * 2, 2), Plane(ByteBuffer.wrap(vu, 0, vu.size - 1).slice(), cw * 2, 2))
    }
    return StandInImageProxy(width, height, planes, StandInImageInfo(timestampNanos, rotationDegrees))
}

private class Plane(private val data: ByteBuffer, private val rowStride: Int, private val pixelStride: Int) : ImageProxy.PlaneProxy {
    constructor(bytes: ByteArray, rowStride: Int, pixelStride: Int) : this(ByteBuffer.wrap(bytes), rowStride, pixelStride)

    override fun getRowStride() = rowStride
    override fun getPixelStride() = pixelStride
    override fun getBuffer(): ByteBuffer = data
}

class StandInImageInfo(private val timestamp: Long, private val rotationDegrees: Int) : ImageInfo {
    override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
    override fun getTimestamp() = timestamp
    override fun getRotationDegrees() = rotationDegrees
    override fun getSensorToBufferTransformMatrix() = Matrix()
    override fun populateExifData(exifBuilder: ExifData.Builder) {
        exifBuilder.setOrientationDegrees(rotationDegrees)
    }
}

/**
 * A YUV_420_888 frame held in memory. [closed] tells whether the analyzer closed it.
 */
class StandInImageProxy(
    private val width: Int,
    private val height: Int,
    private val planes: Array<ImageProxy.PlaneProxy>,
    private val info: ImageInfo,
) : ImageProxy {
    private var cropRect = Rect(0, 0, width, height)
    var closed = false
        private set

    /**
     * Only marks the frame closed, so its planes stay readable afterwards, whereas a closed media
     * Image throws IllegalStateException from getPlanes.
     */
    override fun close() {
        closed = true
    }

    /**
     * Returns the held Rect itself, so changing it changes the crop; a media Image hands out a
     * copy and clips a set rect to the frame.
     */
    override fun getCropRect() = cropRect
    override fun setCropRect(rect: Rect?) {
        cropRect = rect ?: Rect(0, 0, width, height)
    }
    override fun getFormat() = android.graphics.ImageFormat.YUV_420_888
    override fun getHeight() = height
    override fun getWidth() = width
    override fun getPlanes() = planes
    override fun getImageInfo() = info
    /** The frame as the media Image a device's ImageProxy wraps, over the same planes. */
    override fun getImage(): Image = object : Image() {
        override fun getFormat() = this@StandInImageProxy.format
        override fun getWidth() = this@StandInImageProxy.width
        override fun getHeight() = this@StandInImageProxy.height
        override fun getTimestamp() = info.timestamp
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = this@StandInImageProxy.planes.map { p ->
            object : Plane() {
                override fun getRowStride() = p.rowStride
                override fun getPixelStride() = p.pixelStride
                override fun getBuffer(): ByteBuffer = p.buffer
            }
        }.toTypedArray()
        override fun close() = this@StandInImageProxy.close()
    }
}
