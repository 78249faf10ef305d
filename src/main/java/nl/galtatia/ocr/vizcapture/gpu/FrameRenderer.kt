/*
 * Contract for warping a page transform into a rendered frame, which pairs an RGB bitmap with a
 * camera image copy of the same page.
 */
package nl.galtatia.ocr.vizcapture.gpu

import android.graphics.Bitmap
import app.capture.FaceAndQRCodeDetector
import app.capture.PageTransform

interface FrameRenderer {
    fun render(mapping: PageTransform): RenderedFrame

    fun updateDimensions()

    fun destroy()

    class RenderedFrame(val bitmap: Bitmap, val cameraImage: FaceAndQRCodeDetector.CameraImage)
}
