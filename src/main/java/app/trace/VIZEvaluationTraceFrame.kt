/*
 * Records one frame's evaluation results as validity and degradation flags.
 */
package app.trace

data class VIZEvaluationTraceFrame(
    val isMrzValid: Boolean,
    val isQrCodeValid: Boolean,

    val isSharpnessDegraded: Boolean,
    val isGlareDegraded: Boolean,
    val isFingerDegraded: Boolean,

    val isMrzDegraded: Boolean,
    val isFaceImageDegraded: Boolean,
    val isQrCodeDegraded: Boolean
) {
    companion object {
        /**
         * Every flag is false, so FrameEncoder writes a zero evaluation byte and clears the
         * MRZ-valid and QR-valid bits.
         */
        val none = VIZEvaluationTraceFrame(
            isMrzValid = false,
            isQrCodeValid = false,
            isSharpnessDegraded = false,
            isGlareDegraded = false,
            isFingerDegraded = false,
            isMrzDegraded = false,
            isFaceImageDegraded = false,
            isQrCodeDegraded = false
        )
    }
}
