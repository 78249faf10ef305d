/*
 * Decides whether camera frames are good enough to use, in two stages. A live preview frame is
 * judged first by evaluate. The full photo's OCR result is then judged by evaluatePhoto, which
 * extends the preview's trace frame. Each required element (MRZ, face image, QR code) is either
 * found or waived once its own time limit since startTime has passed. Preview quality checks also
 * gain leeway as capture time goes on. Both stages return an EvaluationResult. Its shouldRetry
 * tells the caller whether a missing face or MRZ still has time left. validateFullResolutionMrz
 * re-checks the MRZ on its own.
 */
package app.capture

import app.capture.DocumentDetectionResult.MappedResult

import android.util.Log
import app.document.capture.CaptureOptions
import app.document.capture.OcrResult2
import app.document.capture.UptimeClock.Timestamp
import app.document.capture.UptimeClock
import app.document.validation.QrCodeValidators
import app.trace.VIZEvaluationTraceFrame
import nl.galtatia.ocr.vizcapture.api.MRZValidation
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureOption

private const val TAG = "FrameResultEvaluator"

internal class FrameResultEvaluator {
    // The amount of non-valid quality checks we allow for a preview frame.
    // It is zero until the configured 'document seen after' interval has passed,
    // and then increases by one every 'document captured after' interval.
    private fun computeFrameIndex(startTime: Timestamp?, captureSettings: CaptureOptions): Int {
        val firstSeenAfter = captureSettings.documentFirstSeenAfter
        val captureInterval = captureSettings.documentCapturedAfter
        // If the start time, the first-seen delay or the interval is null, the leeway stays zero
        // for the whole capture.
        val hasBeenLongEnough = startTime != null && firstSeenAfter != null && captureInterval != null
        if (hasBeenLongEnough) {
            val millisIntoCapturing = UptimeClock.now().elapsedSince(startTime)
            val millisAfterSeen = millisIntoCapturing - firstSeenAfter
            if (millisAfterSeen > 0) {
                // The index becomes 1 as soon as the first-seen delay has passed. For example,
                // firstSeenAfter 2000 and interval 1000 at 4500 ms elapsed give 2500 / 1000 + 1 =
                // 3.
                return (millisAfterSeen / captureInterval).toInt() + 1
            }
        }
        return 0
    }

    /**
     * Counts the enabled quality checks and how many the frame passed, then accepts if the
     * failures do not exceed the time-based leeway from computeFrameIndex. A missing qualityResult
     * makes every flag read false, so that frame passes the finger and glare checks but fails
     * sharpness.
     */
    private fun isPreviewAcceptable(
        result: CaptureFrame,
        captureSettings: CaptureOptions,
        startTime: Timestamp?
    ): Boolean {
        val frameIndex = computeFrameIndex(startTime, captureSettings)
        var totalQualityChecks = 0
        var passedQualityChecks = 0
        // The finger flag is counted when isGlareCheck is set, and the glare flag only when
        // isFlashEnabled is set.
        if (captureSettings.isGlareCheck) {
            val fingerDetected = result.qualityResult?.fingerDetected == true
            Log.d(TAG, "Finger detected? $fingerDetected")
            totalQualityChecks++
            if (!fingerDetected) {
                passedQualityChecks++
            }
        }
        if (captureSettings.isBlurCheck) {
            val sharp = result.qualityResult?.sharp == true
            Log.d(TAG, "Sharp? $sharp")
            totalQualityChecks++
            if (sharp) {
                passedQualityChecks++
            }
        }
        if (captureSettings.isFlashEnabled) {
            val glare = result.qualityResult?.glare == true
            Log.d(TAG, "Glare? $glare")
            totalQualityChecks++
            if (!glare) {
                passedQualityChecks++
            }
        }
        // With all three checks on and one passed, the frame is accepted once frameIndex reaches 2
        // (1 >= 3 - 2). With no checks enabled, 0 >= 0 - frameIndex always holds.
        return passedQualityChecks >= totalQualityChecks - frameIndex
    }

    /**
     * Returns true once elapsed exceeds the given duration, so a null duration never counts as
     * passed.
     */
    private fun isBefore(durationMillis: Long?, elapsed: Long): Boolean {
        return if (durationMillis == null) false else durationMillis < elapsed
    }

    /**
     * Each of these three helpers needs both a capture setting and a page option. The face image
     * is gated by isBarcodeRequired, the MRZ by isSizeCheck and the QR code by isAlignmentCheck.
     */
    private fun needsFaceImage(
        matchingCaptureConfiguration: PageCaptureConfiguration,
        captureSettings: CaptureOptions
    ): Boolean {
        return captureSettings.isBarcodeRequired && matchingCaptureConfiguration.hasPageCaptureOption(PageCaptureOption.HAS_FACE_IMAGE)
    }

    private fun needsMrz(
        matchingCaptureConfiguration: PageCaptureConfiguration,
        captureSettings: CaptureOptions
    ): Boolean {
        return captureSettings.isSizeCheck && matchingCaptureConfiguration.hasPageCaptureOption(PageCaptureOption.HAS_MRZ)
    }

    private fun needsQrCode(
        matchingCaptureConfiguration: PageCaptureConfiguration,
        captureSettings: CaptureOptions
    ): Boolean {
        return captureSettings.isAlignmentCheck && matchingCaptureConfiguration.hasPageCaptureOption(PageCaptureOption.HAS_QR_CODE)
    }

    /**
     * Judges a preview frame. It combines the quality leeway, the elapsed time against the three
     * duration limits, and which required elements the frame shows. It also builds the first trace
     * frame that evaluatePhoto later copies.
     */
    fun evaluate(
        result: CaptureFrame,
        matchingCaptureConfiguration: PageCaptureConfiguration,
        captureSettings: CaptureOptions,
        startTime: Timestamp?
    ): EvaluationResult {
        // The leeway in the quality results increases after a certain time. See isPreviewAcceptable.
        val previewAcceptable = isPreviewAcceptable(result, captureSettings, startTime)
        // Without a start time no limit counts as passed, so nothing missing can be waived.
        var minDurationPassed = false
        var maxDurationPassed = false
        var totalTimeoutPassed = false
        if (startTime != null) {
            val durationProcessing = UptimeClock.now().elapsedSince(startTime)
            minDurationPassed = isBefore(captureSettings.minDurationMillis, durationProcessing)
            maxDurationPassed = isBefore(captureSettings.maxDurationMillis, durationProcessing)
            totalTimeoutPassed = isBefore(captureSettings.totalTimeoutMillis, durationProcessing)
        }
        // An element that is not required counts as detected, so it never blocks acceptance.
        var mrzDetected = true
        if (needsMrz(matchingCaptureConfiguration, captureSettings)) {
            val hasMrz = result.livenessResult != null
            Log.d(TAG, "MRZ detected? $hasMrz")
            mrzDetected = hasMrz
        }
        var faceDetected = true
        if (needsFaceImage(matchingCaptureConfiguration, captureSettings)) {
            // For the face, the frame's faceQRCodeResult is asked hasMatches. For the QR code
            // below, it is asked hasFaces.
            faceDetected = result.faceQRCodeResult.hasMatches()
            Log.d(TAG, "Face detected? $faceDetected")
        }
        var qrCodeDetected = true
        if (needsQrCode(matchingCaptureConfiguration, captureSettings)) {
            qrCodeDetected = result.faceQRCodeResult.hasFaces()
            Log.d(TAG, "QR code detected? $qrCodeDetected")
        }
        // The frame needs a mapped document and acceptable quality. The MRZ is waived after
        // maxDuration, the face after minDuration and the QR code after totalTimeout.
        val isRemarkablePreview =
            result.documentResult is MappedResult && previewAcceptable &&
                (mrzDetected || maxDurationPassed) &&
                (faceDetected || minDurationPassed) &&
                (qrCodeDetected || totalTimeoutPassed)
        // Validity flags start false here and are set only by evaluatePhoto. A degraded flag marks
        // a quality problem on a preview that was still accepted, or a required element waived by
        // its time limit.
        val previewTraceFrame = VIZEvaluationTraceFrame(
            isMrzValid = false,
            isQrCodeValid = false,
            isSharpnessDegraded = previewAcceptable && result.qualityResult?.sharp == false,
            isGlareDegraded = previewAcceptable && result.qualityResult?.glare == true,
            isFingerDegraded = previewAcceptable && result.qualityResult?.fingerDetected == true,
            isMrzDegraded = !mrzDetected && maxDurationPassed,
            isFaceImageDegraded = !faceDetected && minDurationPassed,
            isQrCodeDegraded = !qrCodeDetected && totalTimeoutPassed
            )
        // totalTimeoutPassed is not carried into the result. Only the MRZ and face timing reach
        // shouldRetry.
        return EvaluationResult(
            isRemarkablePreview, mrzDetected, maxDurationPassed,
            faceDetected, minDurationPassed, previewTraceFrame
        )
    }

    /**
     * The field names glareFree and retryNeeded do not match their contents. Callers pass
     * maxDurationPassed and minDurationPassed into them.
     */
    class EvaluationResult(val isAccepted: Boolean, val isMrzDetected: Boolean,
        val glareFree: Boolean, private val isFaceDetected: Boolean,
        private val retryNeeded: Boolean, val evaluationTraceFrame: VIZEvaluationTraceFrame) {

        /**
         * && binds tighter than ||, so this is true if either element alone is missing before its
         * limit.
         */
        fun shouldRetry(): Boolean {
            // retry while the face or the MRZ is missing and its duration has not passed yet
            return !isFaceDetected && !retryNeeded || !isMrzDetected && !glareFree
        }
    }

    /**
     * Judges the full-resolution photo much as evaluate judges the preview. Here the MRZ and QR
     * code are validated rather than merely detected, and forced accepts the photo regardless.
     */
    fun evaluatePhoto(
        ocrResult: OcrResult2?,
        matchingCaptureConfiguration: PageCaptureConfiguration,
        captureSettings: CaptureOptions,
        startTime: Timestamp?,
        previewTraceFrame: VIZEvaluationTraceFrame,
        forced: Boolean
    ): EvaluationResult {
        var minDurationPassed = false
        var maxDurationPassed = false
        var totalTimeoutPassed = false
        // forced treats every limit as passed. With no start time and no force, every limit stays
        // unpassed.
        if (startTime != null && !forced) {
            val durationProcessing = UptimeClock.now().elapsedSince(startTime)
            minDurationPassed = isBefore(captureSettings.minDurationMillis, durationProcessing)
            maxDurationPassed = isBefore(captureSettings.maxDurationMillis, durationProcessing)
            totalTimeoutPassed = isBefore(captureSettings.totalTimeoutMillis, durationProcessing)
        } else if (forced) {
            minDurationPassed = true
            maxDurationPassed = true
            totalTimeoutPassed = true
        }
        // MRZ presence alone is the answer unless validation is enabled and the page configuration
        // supplies a validator. In that case the validator's verdict replaces it.
        var mrzDetected = ocrResult?.mrz != null
        Log.d(TAG, "mrzSeen? $mrzDetected")
        var mrzSeen = false
        if (needsMrz(matchingCaptureConfiguration, captureSettings)) {
            if (mrzDetected &&
                captureSettings.mrzValidation != MRZValidation.NO_VALIDATION &&
                matchingCaptureConfiguration.mrzValidator != null
            ) {
                // mrzSeen records that validation actually ran, so the trace reports isMrzValid
                // only for a validated MRZ.
                mrzSeen = true
                mrzDetected = matchingCaptureConfiguration.mrzValidator.isValid(
                    ocrResult?.mrz, captureSettings.mrzValidation
                )
            }
            Log.d(TAG, "Photo passed mrz check? $mrzDetected")
        } else {
            mrzDetected = true
        }
        // The face counts as found when the OCR result carries a bounding box; a null ocrResult
        // means not found.
        var faceDetected = ocrResult?.faceQRCodeResult?.boundingBox != null
        if (needsFaceImage(matchingCaptureConfiguration, captureSettings)) {
            Log.d(TAG, "Photo passed face check? $faceDetected")
        } else {
            faceDetected = true
        }
        var qrSeen = false
        var qrCodeDetected = true
        // A required QR code with no label fails. Otherwise the label goes to the validator
        // selected by the page's qrCodeValidation.
        if (needsQrCode(matchingCaptureConfiguration, captureSettings)) {
            val label = ocrResult?.faceQRCodeResult?.label
            if (label != null) {
                qrSeen = true
                val qrValidator = QrCodeValidators.forValidation(matchingCaptureConfiguration.qrCodeValidation)
                qrCodeDetected = qrValidator.isValid(label)
            } else {
                qrCodeDetected = false
            }
        }
        // forced is joined by ||, so it accepts even when the bitmap is null. Without forced, a
        // null bitmap always rejects.
        val isRemarkablePhoto = ocrResult?.bitmap != null &&
            (faceDetected || minDurationPassed) &&
            (mrzDetected || maxDurationPassed) &&
            (qrCodeDetected || totalTimeoutPassed) ||
            forced
        // Keeps the preview's quality flags and overwrites the validity and waived-element flags
        // with the photo's findings.
        val photoTraceFrame = previewTraceFrame.copy(
            isMrzValid = mrzSeen && mrzDetected,
            isQrCodeValid = qrSeen && qrCodeDetected,
            isMrzDegraded = !mrzDetected && maxDurationPassed,
            isFaceImageDegraded = !faceDetected && minDurationPassed,
            isQrCodeDegraded = !qrCodeDetected && totalTimeoutPassed
        )
        // As in evaluate, glareFree receives the max duration and retryNeeded the min duration.
        return EvaluationResult(
            isRemarkablePhoto,
            mrzDetected,
            maxDurationPassed,
            faceDetected,
            minDurationPassed,
            photoTraceFrame
        )
    }

    /**
     * Re-checks the MRZ from the frame's livenessResult, converted by toZone. It returns true when
     * no MRZ is required and false when one is required but absent. With validation off or no
     * validator, presence alone passes.
     */
    fun validateFullResolutionMrz(
        result: CaptureFrame,
        matchingCaptureConfiguration: PageCaptureConfiguration,
        captureSettings: CaptureOptions
    ): Boolean {
        if (!needsMrz(matchingCaptureConfiguration, captureSettings)) {
            return true
        }
        var validated = result.livenessResult != null
        if (validated && captureSettings.mrzValidation != MRZValidation.NO_VALIDATION &&
            matchingCaptureConfiguration.mrzValidator != null
        ) {
            validated = matchingCaptureConfiguration.mrzValidator.isValid(
                result.livenessResult?.toZone(), captureSettings.mrzValidation
            )
        }
        Log.d(TAG, "Full res mrz check validated? $validated")
        return validated
    }
}
