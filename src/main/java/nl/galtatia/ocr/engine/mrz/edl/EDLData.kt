/*
 * Reads a single 30-column driving licence line through fixed slices, giving each field as text
 * and as an image. The class is open so that the French subtype can add its own fields on the same
 * line.
 */
package nl.galtatia.ocr.engine.mrz.edl

import android.graphics.Bitmap
import androidx.annotation.Keep
import nl.galtatia.ocr.engine.mrz.MRZData
import nl.galtatia.ocr.engine.mrz.MRZField
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

@Keep
open class EDLData(machineReadableZone: MachineReadableZone) : MRZData(machineReadableZone) {
    val configuration: String
        get() = getField(CONFIGURATION)
    val configurationBitmap: Bitmap
        get() = getBitmapFromField(CONFIGURATION)
    val discretionaryData: String
        get() = getField(DISCRETIONARY_DATA)
    val discretionaryDataBitmap: Bitmap
        get() = getBitmapFromField(DISCRETIONARY_DATA)
    val compositeCheckDigit: String
        get() = getField(COMPOSITE_CHECK_DIGIT)
    val compositeCheckDigitBitmap: Bitmap
        get() = getBitmapFromField(COMPOSITE_CHECK_DIGIT)
    val documentCode: String
        get() = getField(DOCUMENT_CODE)
    val documentCodeBitmap: Bitmap
        get() = getBitmapFromField(DOCUMENT_CODE)
    val isCompositeCheckDigitCorrect: Boolean
        get() = isCorrectCheckDigit(compositeInput, compositeCheckDigit)

    private val compositeInput: String
        get() = getField(COMPOSITE_INPUT)

    companion object {
        // DOCUMENT_CODE and CONFIGURATION overlap, because the configuration is the second of the
        // code's two characters. For a line starting with "D1", they read "D1" and "1".
        private val DOCUMENT_CODE = MRZField(0, 0, 2)
        private val CONFIGURATION = MRZField(0, 1, 1)
        private val DISCRETIONARY_DATA = MRZField(0, 2, 27)
        // The composite digit in the last column, 29, covers all 29 columns before it.
        private val COMPOSITE_INPUT = MRZField(0, 0, 29)
        private val COMPOSITE_CHECK_DIGIT = MRZField(0, 29, 1)
    }
}
