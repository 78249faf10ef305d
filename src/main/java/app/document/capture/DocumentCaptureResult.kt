/*
 * Carries one captured document page as a CaptureResult: the bitmap, plus optional features,
 * quality criteria, MRZ, QR code result and timings. It can also cut single features out of that
 * bitmap. extractFeature turns a feature's rectangle into an Android Rect, clips it to the image
 * bounds and copies that region into a new bitmap.
 */
package app.document.capture

import android.graphics.Bitmap
import android.graphics.Rect
import nl.galtatia.mrtd.model.CaptureMode
import nl.galtatia.mrtd.model.Feature
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.vizcapture.api.CaptureResult
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.QRCodeResult

class DocumentCaptureResult(
  override val captureMode: CaptureMode,
  override val pageCaptureConfiguration: PageCaptureConfiguration?,
  override val documentImage: Bitmap,
  override val features: Features?,
  override val qualityCriteria: QualityCriteria?,
  override val machineReadableZone: MachineReadableZone?,
  override val qRCodeResult: QRCodeResult?,
  override val documentFirstSeenAfter: Long?,
  override val documentCapturedAfter: Long?,
  override val numberOfFullResAttempts: Int
) : CaptureResult {

  /**
   * Converts an x/y/width/height rectangle into Android's left/top/right/bottom form; x=10, y=20,
   * width=100, height=50 gives Rect(10, 20, 110, 70).
   */
  private fun nl.galtatia.mrtd.model.Rect.toAndroidRect() =
      Rect(x, y, x + width, y + height)

  override fun extractFeature(feature: Feature?): Bitmap? {
    // A null feature, or one without coordinates, yields null rather than a bitmap.
    if (feature == null) {
      return null
    }
    val coordinates = feature.coordinates ?: return null
    val featureCoordinates = coordinates.toAndroidRect()
    // Clips the region to the bitmap in place; on a 40x30 image, Rect(-5, 10, 50, 40) becomes
    // Rect(0, 10, 40, 30).
    featureCoordinates.intersect(0, 0, documentImage.width, documentImage.height)
    return Bitmap.createBitmap(
      documentImage,
      featureCoordinates.left,
      featureCoordinates.top,
      featureCoordinates.width(),
      featureCoordinates.height()
    )
  }
}
