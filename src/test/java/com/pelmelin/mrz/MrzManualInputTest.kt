package com.pelmelin.mrz

import org.robolectric.RuntimeEnvironment
import com.pelmelin.core.R
import com.pelmelin.core.ReadIDData
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.DateFormat
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.mrz.viewmodels.MrzInputViewModel
import com.pelmelin.nfc.flows.NFCWithAccessControlFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Manual MRZ entry (passport): document number alphabet, calendar check of dates, button state. */
@RunWith(RobolectricTestRunner::class)
class MrzManualInputTest {

    /**
     * Every call forces the format checks and error display of all three fields, so the state read
     * right after one call reflects that input alone.
     */
    private fun MrzInputViewModel.enter(number: String, birth: String, expiry: String) = updateMrzInput(
        documentNumber = number, forceDocumentNumberErrorShowing = true, doNotClearDocumentNumberError = true,
        dateOfBirth = birth, forceDateOfBirthErrorShowing = true, forceDateOfBirthFormatCheck = true,
        doNotClearDateOfBirthError = true,
        dateOfExpiry = expiry, forceDateOfExpiryErrorShowing = true, forceDateOfExpiryFormatCheck = true,
        doNotClearDateOfExpiryError = true,
    )

    @Test
    fun wrongDateIsShownThenCleared() {
        // The locator, flow and document type are set before the view model is created.
        ServiceLocator.init(RuntimeEnvironment.getApplication(), true)
        // With DDMMYY, "290289" reads as day 29, month 02, year 89.
        ReadIDData.setFlow(NFCWithAccessControlFlow().apply { dateFormat = DateFormat.DDMMYY })
        ServiceLocator.readIDDataRepository.internalDocumentType = InternalDocumentType.PASSPORT
        val vm = MrzInputViewModel()

        // 29 February of a year not divisible by 4, lower-case number
        vm.enter("spec-12", "290289", "010130")
        var state = vm.mrzPageStateData.value!!
        assertEquals(R.string.readid_manual_input_invalid_format_error, state.documentNumberError)
        assertEquals(R.string.readid_manual_input_invalid_date_error, state.dateOfBirthError)
        // 0 stands for no error on a field.
        assertEquals(0, state.dateOfExpiryError)
        assertFalse(vm.uiStateData.value!!.isButtonEnabled)

        // month 13 and a short date are wrong too
        vm.enter("SPEC12345", "011390", "0101")
        state = vm.mrzPageStateData.value!!
        assertEquals(0, state.documentNumberError)
        assertEquals(R.string.readid_manual_input_invalid_date_error, state.dateOfBirthError)
        assertEquals(R.string.readid_manual_input_invalid_date_error, state.dateOfExpiryError)

        // leap year 88: valid, errors cleared, button enabled
        vm.enter("SPEC12345", "290288", "010130")
        state = vm.mrzPageStateData.value!!
        // All three fields are checked at once; the button is enabled only when none has an error.
        assertEquals(listOf(0, 0, 0), listOf(state.documentNumberError, state.dateOfBirthError, state.dateOfExpiryError))
        assertTrue(vm.uiStateData.value!!.isButtonEnabled)
    }
}
