/*
 * Turns CNISData into the ordered result-page items for a CNIS document. buildResultItems reads
 * the VIZ result data mode from the flow, fills a fresh list with either full document and
 * personal sections or MRZ lines only, then calls setBackgrounds on it. Each item's Correctness
 * comes from the check digits in the CNISData.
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
import com.pelmelin.mrz.utils.addLabelText
import com.pelmelin.mrz.utils.addMaskedLabelText
import com.pelmelin.mrz.utils.addMrzLinesIfValid
import com.pelmelin.mrz.utils.maxCorrectness
import nl.galtatia.ocr.engine.mrz.cnis.CNISData

class CnisResultBuilder {

    /**
     * NONE path: the MRZ lines are the only content, marked ERROR when the composite check digit
     * fails.
     */
    private fun addCompositeCheckItem(list: MutableList<ResultPageItem>, data: CNISData, flow: Flow) {
        val correctness = if (data.isCompositeCheckDigitCorrect) {
            Correctness.CORRECT
        } else {
            Correctness.ERROR
        }
        list.addMrzLinesIfValid(flow, data, correctness)
    }

    /**
     * Returns an empty list when the flow is not a VIZFlowInterface, since no data mode can be
     * read.
     */
    fun buildResultItems(flow: Flow, cnisData: CNISData): List<ResultPageItem> {
        val resultPageItems = mutableListOf<ResultPageItem>()

        if (flow is VIZFlowInterface) {
            when (flow.vizResultScreenConfiguration.vizResultDataMode) {
                VIZResultDataMode.ADVANCE_PASSENGER_INFORMATION,
                VIZResultDataMode.ACCESS_CONTROL,
                VIZResultDataMode.ALL -> addFullDocumentItems(resultPageItems, cnisData, flow)
                VIZResultDataMode.NONE -> addCompositeCheckItem(resultPageItems, cnisData, flow)
            }
        }

        // Called once the list is complete, so it works on the final set and order of items.
        resultPageItems.setBackgrounds()
        return resultPageItems
    }

    private fun addFullDocumentItems(list: MutableList<ResultPageItem>, data: CNISData, flow: Flow) {

        // Document information section
        list.add(ResultPageSectionHeader(flow.uiResources, R.string.readid_document_information))

        // The document number has its own check digit, so a failure is an ERROR on this field
        // alone; it goes through the masked variant.
        val documentNumberCorrectness = if (data.isDocumentNumberCheckDigitCorrect) {
            Correctness.CORRECT
        } else {
            Correctness.ERROR
        }
        list.addMaskedLabelText(flow, R.string.readid_document_number, data.documentNumber, data.documentNumberBitmap, documentNumberCorrectness)

        // Fields without their own check digit fall back to the composite check and drop only to
        // WARNING; e.g. composite failing, document number passing gives document number CORRECT,
        // other fields WARNING.
        val defaultCorrectness = if (data.isCompositeCheckDigitCorrect) {
            Correctness.CORRECT
        } else {
            Correctness.WARNING
        }
        list.addLabelText(flow, R.string.readid_issuing_country, data.issuingCountry, data.issuingCountryBitmap, defaultCorrectness)

        list.addLabelText(flow, R.string.readid_document_code, data.documentCode, data.documentCodeBitmap, defaultCorrectness)

        list.addLabelText(flow, R.string.readid_issuing_department, data.issuingDepartment, data.issuingDepartmentBitmap, defaultCorrectness)

        list.addLabelText(flow, R.string.readid_issuing_office, data.issuingOffice, data.issuingOfficeBitmap, defaultCorrectness)

        list.addLabelText(flow, R.string.readid_date_of_issue, data.dateOfIssue, data.dateOfIssueBitmap, defaultCorrectness)

        // Personal information Section
        list.add(ResultPageSectionHeader(flow.uiResources, R.string.readid_personal_information))

        list.addLabelText(flow, R.string.readid_last_name, data.lastName, data.lastNameBitmap, defaultCorrectness)

        list.addLabelText(flow, R.string.readid_first_name, data.firstName, data.firstNameBitmap, defaultCorrectness)

        val dateOfBirthCorrectness = if (data.isDateOfBirthCheckDigitCorrect) {
            Correctness.CORRECT
        } else {
            Correctness.ERROR
        }
        list.addLabelText(flow, R.string.readid_date_of_birth, data.dateOfBirth, data.dateOfBirthBitmap, dateOfBirthCorrectness)

        list.addLabelText(flow, R.string.readid_gender, data.gender, data.genderBitmap, defaultCorrectness)

        // The same composite result counts as ERROR for the MRZ lines, unlike the WARNING used
        // above.
        val endCorrectness = if (data.isCompositeCheckDigitCorrect) {
            Correctness.CORRECT
        } else {
            Correctness.ERROR
        }
        // Combines the document number, date of birth and composite outcomes into the single value
        // used for the MRZ lines.
        val maxCorrectness = maxCorrectness(documentNumberCorrectness, dateOfBirthCorrectness, endCorrectness)
        list.addMrzLinesIfValid(flow, data, maxCorrectness)
    }
}
