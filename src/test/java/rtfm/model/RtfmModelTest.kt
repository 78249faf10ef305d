package rtfm.model

import android.graphics.Rect
import org.robolectric.RuntimeEnvironment
import app.capture.TextRecognizer
import app.document.capture.MrzImageZone
import camera.standin.TestImages
import com.pelmelin.mrz.core.R
import nl.galtatia.ocr.vizcapture.api.MRZValidation
import nl.galtatia.ocr.vizcapture.api.MRZValidator
import nl.galtatia.ocr.vizcapture.api.PageMetrics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RtfmModelTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun recognizerFallsBackToTheRtfmModelAndReadsAPrintedMrz() {
        // Pitch 22 lies between the writer's pitches 20 and 24, so the model reads a size its
        // templates were not averaged at.
        val printed = TestImages.printedMrz(TestImages.TD1_MRZ, pitch = 22)
        val lines = printed.boxes.map { line -> line.map { Rect(it[0], it[1], it[2], it[3]) } }

        // No TFLite runtime here, so the fast model is not ready and the RTFM model reads.
        val result = TextRecognizer(null, context).recognize(printed.gray, printed.width, lines, PageMetrics.ICAO_TD1)

        assertEquals("readid_rtfm_model11_v5", result.modelVersion)
        assertEquals(TestImages.TD1_MRZ.joinToString(System.lineSeparator()), result.text)
        // There is one score per character: TD1 has 3 lines of 30, which makes 90.
        assertEquals(90, result.scores.size)
        // The read zone passes every ICAO check digit.
        assertTrue(MRZValidator.ICAO.isValid(MrzImageZone(result.text, null, null, 0, result.scores), MRZValidation.FULL))
    }

    @Test
    fun aResourceThatIsNoRtfmModelIsRejected() {
        // A raw resource in a different model format must make the constructor throw, not load.
        assertThrows(IllegalArgumentException::class.java) { RtfmModel(context, R.raw.readid_tflite_model2_v5) }
    }
}
