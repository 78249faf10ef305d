package nl.galtatia.ocr.engine.mrz

import android.graphics.Bitmap
import nl.galtatia.ocr.engine.mrz.icao.TD1Data
import nl.galtatia.ocr.engine.mrz.icao.TD2Data
import nl.galtatia.ocr.engine.mrz.icao.TD3Data
import nl.galtatia.ocr.engine.mrz.vehicle.VehicleFraData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** ICAO 9303 specimen zones read through AllDataFactory. */
class MRZDataTest {
    private fun zone(vararg lines: String) = object : MachineReadableZone {
        override fun getLines() = arrayOf(*lines)
        override fun getLineCount() = lines.size
        override fun getLineWidth() = lines[0].length
        override fun getCrop(x: Int, y: Int, width: Int, height: Int): Bitmap? = null
        override fun getMRZBitmap(): Bitmap? = null
        override fun getVIZImage(): Bitmap? = null
    }

    private fun read(vararg lines: String) = AllDataFactory().create(zone(*lines))

    @Test
    fun td3() {
        val data = read(
            "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
            "L898902C36UTO7408122F1204159ZE184226B<<<<<10"
        ) as TD3Data
        assertEquals("L898902C3", data.documentNumber)
        assertEquals("ERIKSSON", data.lastName)
        assertEquals("ANNA MARIA", data.firstName)
        assertTrue(data.isDocumentNumberCheckDigitCorrect && data.isDateOfBirthCheckDigitCorrect)
        assertTrue(data.isDateOfExpiryCheckDigitCorrect && data.isCompositeCheckDigitCorrect)
        assertTrue(data.isOptionalDataCheckDigitCorrect)
    }

    @Test
    fun td1() {
        val data = read(
            "I<UTOD231458907<<<<<<<<<<<<<<<",
            "7408122F1204159UTO<<<<<<<<<<<6",
            "ERIKSSON<<ANNA<MARIA<<<<<<<<<<"
        ) as TD1Data
        assertEquals("D23145890", data.documentNumber)
        assertEquals("740812", data.dateOfBirth)
        assertTrue(data.isDocumentNumberCheckDigitCorrect && data.isCompositeCheckDigitCorrect)
    }

    @Test
    fun td2WithAWrongDigit() {
        val good = read("I<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<", "D231458907UTO7408122F1204159<<<<<<<6") as TD2Data
        assertTrue(good.isDateOfExpiryCheckDigitCorrect && good.isCompositeCheckDigitCorrect)
        // One misread digit in the date of birth breaks its check digit and the composite one.
        val bad = read("I<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<", "D231458907UTO7418122F1204159<<<<<<<6") as TD2Data
        assertFalse(bad.isDateOfBirthCheckDigitCorrect)
        assertFalse(bad.isCompositeCheckDigitCorrect)
        assertTrue(bad.isDocumentNumberCheckDigitCorrect)
    }

    @Test
    fun vehicleDateCheckDigitReadAsALookAlikeLetter() {
        // The check digit 4 of the first registration date 200512 is read as an 'A'.
        val data = VehicleFraData(zone(
            "CRFRAAB123CD<VF1AAAAA555555555<200512AM1<<<<",
            "AAAABRAND<<<<<<<<<MODEL<<<<<<<<12AB34567<<<<"
        ), true)
        assertTrue(data.isDateOfFirstRegistrationCheckDigitCorrect())
    }
}
