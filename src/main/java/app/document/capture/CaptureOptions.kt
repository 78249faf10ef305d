package app.document.capture

import nl.galtatia.ocr.vizcapture.api.MRZValidation

/**
 * All checks are off by default, and a null time limit means that limit is not applied by these
 * options.
 */
class CaptureOptions(
  val autoCapture: Boolean = false,
  val flashEnabled: Boolean = false,
  val glareCheck: Boolean = false,
  val blurCheck: Boolean = false,
  val sizeCheck: Boolean = false,
  val alignmentCheck: Boolean = false,
  val barcodeRequired: Boolean = false,
  val documentFirstSeenAfter: Long? = null,
  val documentCapturedAfter: Long? = null,
  val minDurationMillis: Long? = null,
  val maxDurationMillis: Long? = null,
  val totalTimeoutMillis: Long? = null,
  val mrzValidation: MRZValidation = MRZValidation.NO_VALIDATION
)
