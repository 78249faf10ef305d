package com.bellera.sdk.core.internal

import android.graphics.RectF
import android.util.Size
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.bellera.sdk.core.model.FaceDetectionInfo
import com.bellera.sdk.core.utils.PreviewUtilsKt
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import kotlin.math.abs

/**
 * Finds the face in each analysis frame and tells the listener where it sits against the oval
 * guide (the same oval the capture screen draws, see PreviewUtilsKt.getFaceArea). Coordinates are
 * those of the upright frame, mirrored like the front-camera preview, so "move left" means left
 * on the screen.
 */
internal class FaceLocation(var listener: ((FaceDetectionInfo) -> Unit)?) : ImageAnalysis.Analyzer {

    /**
     * Fast mode; only each face's bounding box is used.
     */
    val analyzer: FaceDetector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
            .build()
    )

    override fun analyze(image: ImageProxy) {
        val rotation = image.imageInfo.rotationDegrees
        // At 90 or 270 degrees the upright frame has width and height swapped, so 640x480 gives
        // 480x640. The oval and the face box are both in this upright size.
        val upright = if (rotation % 180 == 0) Size(image.width, image.height) else Size(image.height, image.width)
        // The detector gets the raw buffer size plus the rotation and turns the frame itself.
        val input = InputImage.fromByteArray(
            toNv21(image), image.width, image.height, rotation, InputImage.IMAGE_FORMAT_NV21
        )
        // The frame is closed only once the detector is done with it, so CameraX holds back the
        // next frame until then. A failed detection reports nothing for that frame.
        analyzer.process(input)
            .addOnSuccessListener { faces -> listener?.invoke(locate(faces, upright)) }
            .addOnCompleteListener { image.close() }
    }

    /** The frame's YUV_420_888 planes as one NV21 array (luma, then interleaved V and U). */
    private fun toNv21(image: ImageProxy): ByteArray {
        val (y, u, v) = image.planes
        // Luma plus half as much chroma, so 640x480 gives 307200 + 153600 = 460800 bytes.
        val out = ByteArray(image.width * image.height * 3 / 2)
        var i = 0
        for (row in 0 until image.height) for (col in 0 until image.width) {
            // Indexes by row and pixel stride, so padding at row ends is skipped.
            out[i++] = y.buffer.get(row * y.rowStride + col * y.pixelStride)
        }
        // Chroma is halved both ways, so one row of the U and V planes serves two luma rows.
        for (row in 0 until image.height / 2) for (col in 0 until image.width / 2) {
            // V before U, the order NV21 requires.
            out[i++] = v.buffer.get(row * v.rowStride + col * v.pixelStride)
            out[i++] = u.buffer.get(row * u.rowStride + col * u.pixelStride)
        }
        return out
    }

    companion object {
        /** Share of the oval height the face box may differ by before "closer"/"further" is asked. */
        private const val MIN_HEIGHT_RATIO = 0.6f
        private const val MAX_HEIGHT_RATIO = 1.15f
        /** Share of the oval size the face centre may be off before a move is asked. */
        private const val CENTRE_TOLERANCE = 0.2f

        fun locate(faces: List<Face>, frame: Size): FaceDetectionInfo {
            // No face and several faces are reported before the oval is looked at.
            if (faces.isEmpty()) return FaceDetectionInfo.NO_FACES_DETECTED
            if (faces.size > 1) return FaceDetectionInfo.TOO_MANY_FACES
            val area = PreviewUtilsKt.getFaceArea(frame)
            val box = faces[0].boundingBox
            // Mirrored like the front-camera preview.
            val face = RectF(
                (frame.width - box.right).toFloat(), box.top.toFloat(),
                (frame.width - box.left).toFloat(), box.bottom.toFloat()
            )
            // A positive dx means the face sits right of the oval centre on the mirrored screen,
            // so MOVE_LEFT is asked. For example, with frame width 480, a box from 100 to 200
            // becomes 280 to 380.
            val dx = face.centerX() - area.centerX()
            val dy = face.centerY() - area.centerY()
            // Distance is checked before centring, and horizontal before vertical, so each frame
            // gets one hint. For an oval 300 wide and 400 high: a face taller than 460 is too
            // close and one shorter than 240 too far. A centre off by more than 60 sideways or 80
            // vertically asks for a move.
            return when {
                face.height() > area.height() * MAX_HEIGHT_RATIO -> FaceDetectionInfo.FACE_TOO_CLOSE
                face.height() < area.height() * MIN_HEIGHT_RATIO -> FaceDetectionInfo.FACE_TOO_FAR
                abs(dx) > area.width() * CENTRE_TOLERANCE ->
                    if (dx > 0) FaceDetectionInfo.MOVE_LEFT else FaceDetectionInfo.MOVE_RIGHT
                abs(dy) > area.height() * CENTRE_TOLERANCE ->
                    if (dy > 0) FaceDetectionInfo.MOVE_UP else FaceDetectionInfo.MOVE_DOWN
                else -> FaceDetectionInfo.GOOD_POSITION
            }
        }
    }
}
