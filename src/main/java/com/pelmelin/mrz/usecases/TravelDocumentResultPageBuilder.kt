/*
 * Builds the result page items that show the MRZ data of a travel document read in a VIZ flow.
 * buildResultPage picks the content by the flow's VIZ result data mode: only the MRZ lines, a
 * short access control set, or full document and personal sections with or without optional data.
 * Each field gets a Correctness derived from its check digit. These values are combined with the
 * document's composite check result into a summary that decides addMrzLinesIfValid, and
 * setBackgrounds runs last over the finished list.
 */
package com.pelmelin.mrz.usecases

import com.pelmelin.core.R
import com.pelmelin.core.configuration.VIZResultDataMode
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.resultpage.model.setBackgrounds
import com.pelmelin.mrz.utils.Correctness
import com.pelmelin.mrz.utils.Correctness.CORRECT
import com.pelmelin.mrz.utils.Correctness.ERROR
import com.pelmelin.mrz.utils.Correctness.WARNING
import com.pelmelin.mrz.utils.addLabelText
import com.pelmelin.mrz.utils.addMaskedLabelText
import com.pelmelin.mrz.utils.addMrzLinesIfValid
import com.pelmelin.mrz.utils.maxCorrectness
import nl.galtatia.ocr.engine.mrz.icao.MRVAData
import nl.galtatia.ocr.engine.mrz.icao.MRVBData
import nl.galtatia.ocr.engine.mrz.icao.TD1Data
import nl.galtatia.ocr.engine.mrz.icao.TD2Data
import nl.galtatia.ocr.engine.mrz.icao.TD3Data
import nl.galtatia.ocr.engine.mrz.icao.TDData

internal class TravelDocumentResultPageBuilder {

    fun buildResultPage(flow: Flow, tdData: TDData): List<ResultPageItem> {
        val result = mutableListOf<ResultPageItem>()
        // Flows that do not implement VIZFlowInterface get no items, and the empty list still goes
        // through setBackgrounds.
        if (flow is VIZFlowInterface) {
            // ADVANCE_PASSENGER_INFORMATION and ALL share addDocumentInformation and differ only
            // in whether the optional information section is appended.
            when (flow.vizResultScreenConfiguration.vizResultDataMode) {
                VIZResultDataMode.ACCESS_CONTROL -> addCollectedInformation(result, tdData, flow)
                VIZResultDataMode.ADVANCE_PASSENGER_INFORMATION -> addDocumentInformation(result, tdData, flow, false)
                VIZResultDataMode.ALL -> addDocumentInformation(result, tdData, flow, true)
                VIZResultDataMode.NONE -> addSummary(result, tdData, flow)
            }
        }
        result.setBackgrounds()

        return result
    }

    /**
     * No fields are shown here, so the summary rests only on the composite check result from
     * getOverallCorrectness.
     */
    private fun addSummary(
        result: MutableList<ResultPageItem>,
        data: TDData,
        flow: Flow
    ) {
        val summaryCorrectness = getOverallCorrectness(data)
        result.addMrzLinesIfValid(flow, data, summaryCorrectness)
    }

    /**
     * Shows only the document number, date of birth and date of expiry, each marked ERROR when its
     * check digit fails. The document number uses the masked variant; the dates use the plain one.
     */
    private fun addCollectedInformation(
        result: MutableList<ResultPageItem>,
        data: TDData,
        flow: Flow
    ) {
        result.add(ResultPageSectionHeader(flow.uiResources, R.string.readid_collected_information))
        val documentNumberCorrectness = if (data.isDocumentNumberCheckDigitCorrect) CORRECT else ERROR
        result.addMaskedLabelText(flow,
            R.string.readid_document_number,
            data.documentNumber,
            data.documentNumberBitmap,
            documentNumberCorrectness
        )
        val dateOfBirthCorrectness = if (data.isDateOfBirthCheckDigitCorrect) CORRECT else ERROR
        result.addLabelText(flow,
            R.string.readid_date_of_birth,
            data.dateOfBirth,
            data.dateOfBirthBitmap,
            dateOfBirthCorrectness
        )
        val dateOfExpiryCorrectness = if (data.isDateOfExpiryCheckDigitCorrect) CORRECT else ERROR
        result.addLabelText(flow,
            R.string.readid_date_of_expiry,
            data.dateOfExpiry,
            data.dateOfExpiryBitmap,
            dateOfExpiryCorrectness
        )
        // The three field results and the overall composite result are combined by maxCorrectness
        // into the value that addMrzLinesIfValid receives.
        val summaryCorrectness = maxCorrectness(documentNumberCorrectness, dateOfBirthCorrectness, dateOfExpiryCorrectness, getOverallCorrectness(data))
        result.addMrzLinesIfValid(flow, data, summaryCorrectness)
    }

    /**
     * Correctness depends on the TDData subtype. TD1 and TD2 optional data is marked WARNING when
     * the composite check digit fails. TD3 optional data is marked ERROR when its own optional
     * data check digit fails. MRVAData and MRVBData optional data is always CORRECT, and any other
     * subtype gets only the header.
     */
    private fun addOptionalInformation(
        result: MutableList<ResultPageItem>,
        data: TDData,
        flow: Flow
    ) {
        result.add(ResultPageSectionHeader(flow.uiResources, R.string.readid_optional_information))
        // TD1 shows two optional data fields, both judged by the same composite check result.
        if (data is TD1Data) {
            val correctness = if (data.isCompositeCheckDigitCorrect) CORRECT else WARNING
            result.addMaskedLabelText(flow,
                R.string.readid_optional_data,
                data.optionalData,
                data.optionalDataBitmap,
                correctness
            )
            result.addMaskedLabelText(flow,
                R.string.readid_optional_data_2,
                data.optionalData2,
                data.optionalData2Bitmap,
                correctness
            )
        } else if (data is TD2Data) {
            val correctness = if (data.isCompositeCheckDigitCorrect) CORRECT else WARNING
            result.addMaskedLabelText(flow,
                R.string.readid_optional_data,
                data.optionalData,
                data.optionalDataBitmap,
                correctness
            )
        } else if (data is TD3Data) {
            val correctness = if (data.isOptionalDataCheckDigitCorrect) CORRECT else ERROR
            result.addMaskedLabelText(flow,
                R.string.readid_optional_data,
                data.optionalData,
                data.optionalDataBitmap,
                correctness
            )
        } else if (data is MRVAData) {
            result.addMaskedLabelText(flow,
                R.string.readid_optional_data,
                data.optionalData,
                data.optionalDataBitmap,
                CORRECT
            )
        } else if (data is MRVBData) {
            result.addMaskedLabelText(flow,
                R.string.readid_optional_data,
                data.optionalData,
                data.optionalDataBitmap,
                CORRECT
            )
        }
    }

    /**
     * Section order is fixed: the document information header with number, issuing country, code
     * and expiry; then the personal information header with names, nationality, birth date and
     * gender; then optional information if requested; then the MRZ lines.
     */
    private fun addDocumentInformation(
        result: MutableList<ResultPageItem>,
        data: TDData,
        flow: Flow,
        addOptionalInformation: Boolean
    ) {
        result.add(ResultPageSectionHeader(flow.uiResources, R.string.readid_document_information))
        val documentNumberCorrectness = if (data.isDocumentNumberCheckDigitCorrect) CORRECT else ERROR
        result.addMaskedLabelText(flow,
            R.string.readid_document_number,
            data.documentNumber,
            data.documentNumberBitmap,
            documentNumberCorrectness
        )
        // Issuing country, document code, names, nationality and gender have no check digit here
        // and are always marked CORRECT.
        result.addLabelText(flow,
            R.string.readid_issuing_country,
            data.issuingCountry,
            data.issuingCountryBitmap,
            CORRECT
        )
        result.addLabelText(flow,
            R.string.readid_document_code,
            data.documentCode,
            data.documentCodeBitmap,
            CORRECT
        )
        val dateOfExpiryCorrectness = if (data.isDateOfExpiryCheckDigitCorrect) CORRECT else ERROR
        result.addLabelText(flow,
            R.string.readid_date_of_expiry,
            data.dateOfExpiry,
            data.dateOfExpiryBitmap,
            dateOfExpiryCorrectness
        )
        result.add(ResultPageSectionHeader(flow.uiResources, R.string.readid_personal_information))
        result.addLabelText(flow,
            R.string.readid_last_name,
            data.lastName,
            data.lastNameBitmap,
            CORRECT
        )
        result.addLabelText(flow,
            R.string.readid_first_name,
            data.firstName,
            data.firstNameBitmap,
            CORRECT
        )
        result.addLabelText(flow,
            R.string.readid_nationality,
            data.nationality,
            data.nationalityBitmap,
            CORRECT
        )
        val dateOfBirthCorrectness = if (data.isDateOfBirthCheckDigitCorrect) CORRECT else ERROR
        result.addLabelText(flow,
            R.string.readid_date_of_birth,
            data.dateOfBirth,
            data.dateOfBirthBitmap,
            dateOfBirthCorrectness
        )
        result.addLabelText(flow,
            R.string.readid_gender,
            data.gender,
            data.genderBitmap,
            CORRECT
        )
        if (addOptionalInformation) {
            addOptionalInformation(result, data, flow)
        }
        // Optional data correctness is left out of the summary. For example, a TD3 whose optional
        // data check digit fails but whose other checks pass still gets a CORRECT summary.
        val summaryCorrectness = maxCorrectness(
            documentNumberCorrectness,
            dateOfBirthCorrectness,
            dateOfExpiryCorrectness,
            getOverallCorrectness(data)
        )

        result.addMrzLinesIfValid(flow, data, summaryCorrectness)
    }

    /**
     * TD1, TD2 and TD3 data are ERROR when their composite check digit fails; every other TDData
     * subtype, including the MRV types, counts as CORRECT.
     */
    private fun getOverallCorrectness(data: TDData): Correctness {
        return if (data is TD1Data) {
            if (data.isCompositeCheckDigitCorrect) CORRECT else ERROR
        } else if (data is TD2Data) {
            if (data.isCompositeCheckDigitCorrect) CORRECT else ERROR
        } else if (data is TD3Data) {
            if (data.isCompositeCheckDigitCorrect) CORRECT else ERROR
        } else {
            CORRECT
        }
    }
}
