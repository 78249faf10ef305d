/*
 * Builds the ML Kit clients used for detection: a barcode scanner limited to QR codes and a fast
 * face detector. It also turns NV21 camera frames into InputImage objects and blocks until ML Kit
 * tasks finish.
 */
package app.capture

import android.graphics.ImageFormat
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.common.InputImage

class MlClientFactory {

    fun createBarcodeScanner(): BarcodeScanner =
        BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
        )

    /**
     * The frame's own rotation and the extra rotation are added modulo 360, e.g. 270 + 180 = 450
     * becomes 90. The bytes are read as NV21 at the frame's stated width and height.
     */
    fun toInputImage(cameraImage: FaceAndQRCodeDetector.CameraImage, rotationDegrees: Int): InputImage =
        InputImage.fromByteArray(
            cameraImage.bytes,
            cameraImage.width,
            cameraImage.height,
            (cameraImage.rotation + rotationDegrees) % 360,
            ImageFormat.NV21
        )

    /**
     * Builds a face detector client.
     */
    fun createFaceDetector(detectContours: Boolean): FaceDetector =
        FaceDetection.getClient(
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(if (detectContours) FaceDetectorOptions.LANDMARK_MODE_NONE else FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setMinFaceSize(0.15f)
                .build()
        )

    /**
     * Blocks the calling thread until the task finishes; Tasks.await must not be called on the
     * main thread and throws ExecutionException when the task fails.
     */
    fun <T> awaitTask(task: Task<T>): T = Tasks.await(task)
}
