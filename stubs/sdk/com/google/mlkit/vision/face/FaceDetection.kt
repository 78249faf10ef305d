// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which the package registry
// does not serve. Only the members the app calls. It has no face model: it finds skin-coloured
// blobs (RGB skin rule) on a coarse grid of the upright image and reports one Face per blob large
// enough for the options' minimum face size; with LANDMARK_MODE_ALL the eyes are the dark spots in
// the upper part of the blob. Frames are NV21/YV12 byte arrays or bitmaps.
package com.google.mlkit.vision.face

import android.graphics.PointF
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import java.util.ArrayDeque
import kotlin.math.max
import kotlin.math.min

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = SkinFaceDetector(options)
}

interface FaceDetector : Closeable {
    fun process(image: InputImage): Task<List<Face>>
}

private class SkinFaceDetector(private val options: FaceDetectorOptions) : FaceDetector {
    @Volatile
    private var closed = false

    override fun process(image: InputImage): Task<List<Face>> {
        if (closed) return Tasks.forException(MlKitException("The face detector is closed", MlKitException.UNAVAILABLE))
        return try {
            // The task is already complete when returned, so its listeners run at once; ML Kit
            // detects in the background.
            Tasks.forResult(detect(Pixels.of(image)))
        } catch (e: IllegalArgumentException) {
            Tasks.forException(MlKitException(e.message ?: "Unsupported image", MlKitException.INVALID_ARGUMENT))
        }
    }

    override fun close() {
        closed = true
    }

    private fun detect(pixels: Pixels): List<Face> {
        val step = max(1, max(pixels.width, pixels.height) / 160)
        val gw = pixels.width / step
        val gh = pixels.height / step
        val rgb = IntArray(gw * gh) { pixels.rgb(it % gw * step + step / 2, it / gw * step + step / 2) }
        val skin = BooleanArray(rgb.size) { isSkin(rgb[it]) }
        val seen = BooleanArray(rgb.size)
        val faces = ArrayList<Face>()
        for (seed in skin.indices) {
            if (!skin[seed] || seen[seed]) continue
            // Flood fill (4-neighbours) of one blob; its cell bounds become the face box.
            var x0 = gw; var y0 = gh; var x1 = -1; var y1 = -1; var count = 0
            val queue = ArrayDeque<Int>().apply { add(seed) }
            seen[seed] = true
            while (queue.isNotEmpty()) {
                val c = queue.poll()!!
                val x = c % gw; val y = c / gw
                x0 = min(x0, x); x1 = max(x1, x); y0 = min(y0, y); y1 = max(y1, y); count++
                for (n in intArrayOf(if (x > 0) c - 1 else -1, if (x < gw - 1) c + 1 else -1, c - gw, c + gw)) {
                    if (n in skin.indices && skin[n] && !seen[n]) { seen[n] = true; queue.add(n) }
                }
            }
            val box = Rect(x0 * step, y0 * step, (x1 + 1) * step, (y1 + 1) * step)
            if (count < 16 || box.width() < options.minFaceSize * pixels.width) continue
            val landmarks = if (options.landmarkMode == FaceDetectorOptions.LANDMARK_MODE_ALL) {
                eyes(rgb, skin, gw, x0, y0, x1, y1, step)
            } else emptyList()
            faces.add(Face(box, landmarks))
        }
        return faces
    }

    /**
     * The eyes: centroids of the dark cells in the band from 15 % to 55 % of the blob's height, left
     * and right of its centre. The subject's left eye is on the image's right.
     */
    private fun eyes(rgb: IntArray, skin: BooleanArray, gw: Int, x0: Int, y0: Int, x1: Int, y1: Int, step: Int): List<FaceLandmark> {
        val h = y1 - y0 + 1
        val cx = (x0 + x1 + 1) / 2f
        val sums = FloatArray(6) // x, y, n for the image-left then the image-right half
        for (y in y0 + h * 15 / 100..y0 + h * 55 / 100) for (x in x0..x1) {
            val c = y * gw + x
            if (skin[c] || luma(rgb[c]) >= 100) continue
            val o = if (x + 0.5f < cx) 0 else 3
            sums[o] += x + 0.5f; sums[o + 1] += y + 0.5f; sums[o + 2] += 1f
        }
        if (sums[2] == 0f || sums[5] == 0f) return emptyList()
        // Only the two eyes are given here; ML Kit's LANDMARK_MODE_ALL also reports mouth, nose,
        // cheek and ear points.
        return listOf(
            FaceLandmark(FaceLandmark.RIGHT_EYE, PointF(sums[0] / sums[2] * step, sums[1] / sums[2] * step)),
            FaceLandmark(FaceLandmark.LEFT_EYE, PointF(sums[3] / sums[5] * step, sums[4] / sums[5] * step)),
        )
    }

    private fun luma(c: Int) = (299 * (c shr 16 and 0xFF) + 587 * (c shr 8 and 0xFF) + 114 * (c and 0xFF)) / 1000

    /** Skin colour in daylight (Kovac et al.): reddish, not grey, bright enough. */
    private fun isSkin(c: Int): Boolean {
        val r = c shr 16 and 0xFF; val g = c shr 8 and 0xFF; val b = c and 0xFF
        return r > 95 && g > 40 && b > 20 && max(r, max(g, b)) - min(r, min(g, b)) > 15 && r - g > 15 && r > b
    }
}

/** The image as ML Kit sees it: turned upright by its rotation, one RGB value per pixel. */
private class Pixels(val width: Int, val height: Int, private val rotation: Int, private val rawWidth: Int, private val rawHeight: Int, private val raw: (Int, Int) -> Int) {
    fun rgb(u: Int, v: Int): Int = when (rotation) {
        90 -> raw(v, rawHeight - 1 - u)
        180 -> raw(rawWidth - 1 - u, rawHeight - 1 - v)
        270 -> raw(rawWidth - 1 - v, u)
        else -> raw(u, v)
    }

    companion object {
        fun of(image: InputImage): Pixels {
            val w = image.width; val h = image.height; val rotation = image.rotationDegrees
            // Only bitmap, NV21 and YV12 frames are read here; other formats, such as the
            // YUV_420_888 of media images that ML Kit accepts, fail with INVALID_ARGUMENT.
            val raw: (Int, Int) -> Int = when (image.format) {
                InputImage.IMAGE_FORMAT_BITMAP -> {
                    val argb = IntArray(w * h)
                    image.bitmapInternal!!.getPixels(argb, 0, w, 0, 0, w, h)
                    val f: (Int, Int) -> Int = { x, y -> argb[y * w + x] }
                    f
                }
                InputImage.IMAGE_FORMAT_NV21, InputImage.IMAGE_FORMAT_YV12 -> {
                    val data = image.byteBuffer ?: throw IllegalArgumentException("No image data")
                    val nv21 = image.format == InputImage.IMAGE_FORMAT_NV21
                    val f: (Int, Int) -> Int = { x, y ->
                        val luma = data.get(y * w + x).toInt() and 0xFF
                        val v: Int; val u: Int
                        if (nv21) {
                            val i = w * h + (y / 2) * w + (x / 2) * 2
                            v = data.get(i).toInt() and 0xFF; u = data.get(i + 1).toInt() and 0xFF
                        } else {
                            val i = (y / 2) * (w / 2) + x / 2
                            v = data.get(w * h + i).toInt() and 0xFF; u = data.get(w * h + w * h / 4 + i).toInt() and 0xFF
                        }
                        val r = (luma + 1.402f * (v - 128)).toInt().coerceIn(0, 255)
                        val g = (luma - 0.344f * (u - 128) - 0.714f * (v - 128)).toInt().coerceIn(0, 255)
                        val b = (luma + 1.772f * (u - 128)).toInt().coerceIn(0, 255)
                        (r shl 16) or (g shl 8) or b
                    }
                    f
                }
                else -> throw IllegalArgumentException("Unsupported image format ${image.format}")
            }
            return if (rotation % 180 == 0) Pixels(w, h, rotation, w, h, raw) else Pixels(h, w, rotation, w, h, raw)
        }
    }
}

/**
 * The detector here never reads the performance, contour or classification modes, while ML Kit
 * changes its work and output by them.
 */
class FaceDetectorOptions private constructor(
    val performanceMode: Int,
    val landmarkMode: Int,
    val contourMode: Int,
    val classificationMode: Int,
    val minFaceSize: Float,
) {
    class Builder {
        private var performanceMode = PERFORMANCE_MODE_FAST
        private var landmarkMode = LANDMARK_MODE_NONE
        private var contourMode = CONTOUR_MODE_NONE
        private var classificationMode = CLASSIFICATION_MODE_NONE
        private var minFaceSize = 0.1f

        fun setPerformanceMode(mode: Int) = apply { performanceMode = mode }
        fun setLandmarkMode(mode: Int) = apply { landmarkMode = mode }
        fun setContourMode(mode: Int) = apply { contourMode = mode }
        fun setClassificationMode(mode: Int) = apply { classificationMode = mode }
        fun setMinFaceSize(size: Float) = apply { minFaceSize = size }
        fun build() = FaceDetectorOptions(performanceMode, landmarkMode, contourMode, classificationMode, minFaceSize)
    }

    companion object {
        const val PERFORMANCE_MODE_FAST = 1
        const val PERFORMANCE_MODE_ACCURATE = 2
        const val LANDMARK_MODE_NONE = 1
        const val LANDMARK_MODE_ALL = 2
        const val CONTOUR_MODE_NONE = 1
        const val CONTOUR_MODE_ALL = 2
        const val CLASSIFICATION_MODE_NONE = 1
        const val CLASSIFICATION_MODE_ALL = 2
    }
}

class Face(val boundingBox: Rect, private val landmarks: List<FaceLandmark>) {
    fun getLandmark(type: Int): FaceLandmark? = landmarks.firstOrNull { it.landmarkType == type }
}

class FaceLandmark(val landmarkType: Int, val position: PointF) {
    companion object {
        const val LEFT_EYE = 4
        const val RIGHT_EYE = 10
    }
}
