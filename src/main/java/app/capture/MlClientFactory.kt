package app.capture

import android.graphics.ImageFormat
import cc.l_2
import cc.o_2
import com.google.mlkit.vision.common.InputImage

internal class MlClientFactory {

    fun createBarcodeScanner(): be.a_2 =
        be.c_2.a(
            be.b_2.a_2()
                .b(256)
                .a()
        )

    /**
     * Adds the frame's own rotation to the extra rotation and wraps into 0..359 for ML Kit.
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
    fun createFaceDetector(detectContours: Boolean): he.d_2 =
        he.c_2.a(
            he.e_2.a_2()
                .f(1)
                .d(if (detectContours) 1 else 2)
                .c(1)
                .b(1)
                .e(0.15f)
                .a()
        )

    fun awaitTask(task: l_2): Any = o_2.a(task)
}
