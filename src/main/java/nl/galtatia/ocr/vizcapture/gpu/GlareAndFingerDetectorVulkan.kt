/*
 * Runs a native glare and finger detector whose nativeInit takes the handles of a VulkanContext,
 * an InputPreparerVulkan and a LinesDetectorVulkan, so those three must be constructed before this
 * one. prepareInputs passes the document quadrilaterals to the native side, and the results are
 * read afterwards. evaluate turns the native glare pixel count into a fraction of the frame area.
 * detectDocumentBorder asks about a finger only when asked to. The frame size kept here is the
 * divisor for that fraction, and updateDimensions updates it together with the native object.
 */
package nl.galtatia.ocr.vizcapture.gpu

import app.document.capture.Quadrilateral
import app.render.NativeCalls

class GlareAndFingerDetectorVulkan(
    vulkanContext: VulkanContext,
    inputPreparer: InputPreparerVulkan,
    linesDetector: LinesDetectorVulkan,
    private var frameWidth: Int,
    private var frameHeight: Int
) : DocumentBorderAnalyzer {

    private var nativeHandle: Long = NativeCalls.checkHandle(
        nativeInit(
            vulkanContext.nativeHandle, inputPreparer.nativeHandle, linesDetector.nativeHandle,
            frameWidth, frameHeight
        )
    )

    override fun updateDimensions(width: Int, height: Int) {
        this.frameWidth = width
        this.frameHeight = height
        nativeUpdateDimensions(nativeHandle, width, height)
    }

    override fun prepareInputs(
        actual: Quadrilateral, inside: Quadrilateral, edge: Quadrilateral,
        outside: Quadrilateral, strict: Boolean
    ) {
        // Each quadrilateral is flattened with toFloatArray before it is passed to native code,
        // and the Boolean the native step returns goes through NativeCalls.checkResult.
        NativeCalls.checkResult(
            nativeExecute(
                nativeHandle, actual.toFloatArray(), inside.toFloatArray(),
                outside.toFloatArray(), strict
            )
        )
    }

    override fun detectDocumentBorder(checkFinger: Boolean, documentBorder: Quadrilateral): Boolean? {
        // When checkFinger is false this returns null instead of false, so a null result means the
        // check did not run, not that no finger was found.
        return if (checkFinger) nativeHasFinger(nativeHandle, documentBorder.toFloatArray())
        else null
    }

    override fun destroy() {
        nativeDestroy(nativeHandle)
        nativeHandle = 0
    }

    override fun evaluate(): DocumentBorderAnalyzer.BorderResult {
            val glarePixels = nativeGetGlareSpots(nativeHandle)
            // Example: a 1280x720 frame has 921600 pixels, so 3600 glare pixels give about
            // 0.00391, which is above MAXIMAL_GLARE_AREA and flagged, while 3400 give about
            // 0.00369, which is not. A zero width or height makes the float division give Infinity
            // or NaN, and NaN never compares greater.
            val ratio = glarePixels.toFloat() / (frameWidth * frameHeight)
            return DocumentBorderAnalyzer.BorderResult(ratio > MAXIMAL_GLARE_AREA, ratio)
        }

    private external fun nativeInit(
        context: Long, inputPreparer: Long, linesDetector: Long,
        frameWidth: Int, frameHeight: Int
    ): Long
    private external fun nativeUpdateDimensions(glareDetector: Long, width: Int, height: Int): Boolean
    private external fun nativeExecute(
        glareDetector: Long, documentActual: FloatArray, documentInside: FloatArray,
        documentOutside: FloatArray, strict: Boolean
    ): Boolean
    private external fun nativeHasFinger(glareDetector: Long, documentBorder: FloatArray): Boolean
    private external fun nativeGetGlareSpots(glareDetector: Long): Int
    private external fun nativeDestroy(glareDetector: Long)

    private companion object {
        // Compared with a strict greater-than, so a ratio exactly equal to this value is not
        // flagged.
        private const val MAXIMAL_GLARE_AREA = 0.0038f
    }
}
