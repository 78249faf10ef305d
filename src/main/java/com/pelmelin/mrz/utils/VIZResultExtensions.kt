/*
 * Picks the MRZ feature image and the QR code value from the front capture, falling back to the
 * back capture.
 */
package com.pelmelin.mrz.utils

import android.graphics.Bitmap
import com.pelmelin.mrz.results.VIZResult

internal fun VIZResult.getMRZFeatureImage(): Bitmap? {
    return frontCaptureResult?.mrzFeature?.image ?: backCaptureResult?.mrzFeature?.image
}

internal fun VIZResult.getQRCodeValue(): String? {
    val qrCodeResult = frontCaptureResult?.qrCodeResult ?: backCaptureResult?.qrCodeResult
    // Null and empty values both yield null.
    return if (!qrCodeResult?.value.isNullOrEmpty()) qrCodeResult?.value else null
}
