/*
 * Holds the settings for one document capture as immutable values.
 */
package app.document.capture

import nl.galtatia.ocr.vizcapture.api.MRZValidation

/**
 * Every switch defaults to off, every timing to null and MRZ validation to NO_VALIDATION, so
 * callers name only what they change.
 */
class CaptureOptions(
  val autoCapture: Boolean = false,
  val isFlashEnabled: Boolean = false,
  val isGlareCheck: Boolean = false,
  val isBlurCheck: Boolean = false,
  val isSizeCheck: Boolean = false,
  val isAlignmentCheck: Boolean = false,
  val isBarcodeRequired: Boolean = false,
  val documentFirstSeenAfter: Long? = null,
  val documentCapturedAfter: Long? = null,
  val minDurationMillis: Long? = null,
  val maxDurationMillis: Long? = null,
  val totalTimeoutMillis: Long? = null,
  val mrzValidation: MRZValidation = MRZValidation.NO_VALIDATION
)
