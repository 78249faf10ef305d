// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which the package registry
// does not serve. Only the members the app calls. The detector has no model: every detection fails
// with MlKitException.UNAVAILABLE, so callers take their "detection failed" path.
package com.google.mlkit.vision.face

import android.graphics.PointF
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.common.MlKitException
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = UnavailableFaceDetector(options)
}

interface FaceDetector : Closeable {
    fun process(image: InputImage): Task<List<Face>>
}

private class UnavailableFaceDetector(private val options: FaceDetectorOptions) : FaceDetector {
    private var closed = false

    override fun process(image: InputImage): Task<List<Face>> =
        Tasks.forException(
            MlKitException(
                if (closed) "The face detector is closed" else "Face detection is not available on this device",
                MlKitException.UNAVAILABLE,
            )
        )

    override fun close() {
        closed = true
    }
}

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
