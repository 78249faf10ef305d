/*
 * Chooses the page capture configuration that best explains one camera frame. Candidates are
 * limited to those whose page metrics the classifier matched. Each is scored by adding three
 * checks: MRZ presence and size, face image presence, and the QR option against the face result.
 * maxByOrNull keeps the first of equal scores and returns null when no candidate is left.
 */
package app.capture

import app.document.capture.FaceResult
import app.document.capture.MrzResult
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.vizcapture.api.MRZSize
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureOption
import nl.galtatia.ocr.vizcapture.api.PageMetrics

internal object ConfigurationMatcher {

    /**
     * For example, a configuration that expects an MRZ of the detected size, expects a face
     * matched on its own metrics and agrees on the QR option scores 2 + 2 + 1 = 5.
     */
    private fun scoreConfiguration(
        mrzResult: MrzResult?,
        faceQrResult: FaceResult,
        configuration: PageCaptureConfiguration
    ): Int =
        scoreMrz(configuration, mrzResult) +
            scoreFaceImage(configuration, faceQrResult) +
            scoreQrCode(configuration, faceQrResult)

    /**
     * Face score is 2 when the configuration expects a face and the matches include its page
     * metrics, and 1 when it expects a face but the matches lie elsewhere. Matches it does not
     * expect give -1, and no matches give 0.
     */
    private fun scoreFaceImage(configuration: PageCaptureConfiguration, faceQrResult: FaceResult): Int =
        if (configuration.hasPageCaptureOption(PageCaptureOption.HAS_FACE_IMAGE) && faceQrResult.hasMatches()) {
            if (faceQrResult.hasMatches() && faceQrResult.matchingPageMetrics.contains(configuration.pageMetrics)) {
                2
            } else {
                1
            }
        } else {
            if (faceQrResult.hasMatches()) -1 else 0
        }

    /**
     * MRZ score is 2 when an MRZ is found and expected with an allowed size, and -1 when it is
     * found but unexpected or of another size. Absent and expected gives 0; absent and not
     * expected gives 1.
     */
    private fun scoreMrz(configuration: PageCaptureConfiguration, mrzResult: MrzResult?): Int =
        if (mrzResult != null) {
            if (configuration.hasPageCaptureOption(PageCaptureOption.HAS_MRZ)) {
                if (matchesMrzSize(configuration, mrzResult.toZone())) 2 else -1
            } else {
                -1
            }
        } else {
            if (configuration.hasPageCaptureOption(PageCaptureOption.HAS_MRZ)) {
                0
            } else {
                1
            }
        }

    /**
     * True when any allowed size has the MRZ's line count as rows and its line width as columns; a
     * null size list never matches.
     */
    private fun matchesMrzSize(configuration: PageCaptureConfiguration, mrz: MachineReadableZone): Boolean {
        val sizes: Array<MRZSize>? = configuration.pageMetrics.allowedMRZSizes
        if (sizes != null) {
            for (size in sizes) {
                if (mrz.lineCount == size.rows && mrz.lineWidth == size.columns) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Gives 1 when the QR option's presence equals hasFaces(); otherwise -1 when faces are present
     * and 0 when they are not.
     */
    private fun scoreQrCode(configuration: PageCaptureConfiguration, faceQrResult: FaceResult): Int =
        if (configuration.hasPageCaptureOption(PageCaptureOption.HAS_QR_CODE) == faceQrResult.hasFaces()) {
            1
        } else {
            if (faceQrResult.hasFaces()) -1 else 0
        }

    /**
     * Selects the best matching [PageCaptureConfiguration] for the given inputs.
     *
     * @param configs all available page capture configurations
     * @param matchingPageMetrics page metric shapes identified by image classification
     * @param mrzResult result from MRZ detection (may be null)
     * @param faceQRCodeResult result from face/QR detection
     */
    fun selectBestConfiguration(
        configs: List<PageCaptureConfiguration>,
        matchingPageMetrics: List<PageMetrics>,
        mrzResult: MrzResult?,
        faceQRCodeResult: FaceResult
    ): PageCaptureConfiguration? =
        configs
            .filter { matchingPageMetrics.contains(it.pageMetrics) }
            .maxByOrNull { scoreConfiguration(mrzResult, faceQRCodeResult, it) }
}
