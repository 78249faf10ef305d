/*
 * Holds what one capture produced: the document image, capture mode, page type, optional face, MRZ
 * and QR code features, a QR code result, and optional quality criteria.
 */
package com.pelmelin.mrz.results

import android.graphics.Bitmap
import androidx.annotation.Keep
import com.pelmelin.core.configuration.PageType

/**
 * The JvmName annotations give Java callers upper-case getters such as getMRZFeature.
 */
@Keep
class CaptureResult internal constructor(
        val documentImage: Bitmap,

        val captureMode: CaptureMode,
        val pageType: PageType?,

        val faceImageFeature: Feature?,
        @get:JvmName("getMRZFeature")
        val mrzFeature: Feature?,
        @get:JvmName("getQRCodeFeature")
        val qrCodeFeature: Feature?,

        @get:JvmName("getQRCodeResult")
        val qrCodeResult: QRCodeResult?,

        val sharpImageQualityCriterion: QualityCriterion?,
        val noGlareOnDocumentQualityCriterion: QualityCriterion?,
        val noFingerOnDocumentQualityCriterion: QualityCriterion?
)
