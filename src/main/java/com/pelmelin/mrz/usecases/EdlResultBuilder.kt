/*
 * Turns EDLData into the ordered result-page items for an EDL document. buildResultItems picks a
 * layout from the flow's VIZ result data mode, appends items to a fresh list and calls
 * setBackgrounds on it; a flow that is not a VIZFlowInterface yields an empty list. EDLFraData
 * gets document and personal sections, other EDLData only the document code and MRZ lines.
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
import com.pelmelin.mrz.utils.addMrzLines
import com.pelmelin.mrz.utils.addMrzLinesIfValid
import nl.galtatia.ocr.engine.mrz.edl.EDLData
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData

class EdlResultBuilder {

    /**
     * ACCESS_CONTROL path: EDLFraData still gets the full detailed layout, while other EDLData get
     * only MRZ lines via addMrzLines rather than the IfValid variant used elsewhere.
     */
    private fun addBasicItems(list: MutableList<ResultPageItem>, data: EDLData, flow: Flow) {
        if (data is EDLFraData) {
            addDetailedItems(list, data, flow)
        } else {
            val correctness = if (data.isCompositeCheckDigitCorrect) {
                Correctness.CORRECT
            } else {
                Correctness.ERROR
            }
            list.addMrzLines(flow, data, correctness)
        }
    }

    private fun addDetailedItems(list: MutableList<ResultPageItem>, data: EDLData, flow: Flow) {

        // Document information section
        list.add(ResultPageSectionHeader(flow.uiResources, R.string.readid_document_information))

        if (data is EDLFraData) {
            // EDLFraData uses its first composite check digit for these fields, lowering them to
            // WARNING on failure.
            val defaultCorrectness = if (data.isCompositeCheckDigit1Correct) {
                Correctness.CORRECT
            } else {
                Correctness.WARNING
            }
            list.addMaskedLabelText(flow, R.string.readid_document_number, data.documentNumber, data.documentNumberBitmap, defaultCorrectness)

            list.addLabelText(flow, R.string.readid_issuing_country, data.issuingCountry, data.issuingCountryBitmap, defaultCorrectness)

            list.addLabelText(flow, R.string.readid_document_code, data.documentCode, data.documentCodeBitmap, defaultCorrectness)

            // Date of expiry and last name are always marked CORRECT, independent of any check
            // digit.
            list.addLabelText(flow, R.string.readid_date_of_expiry, data.dateOfExpiry, data.dateOfExpiryBitmap, Correctness.CORRECT)

            // Personal information Section
            list.add(ResultPageSectionHeader(flow.uiResources, R.string.readid_personal_information))

            list.addLabelText(flow, R.string.readid_last_name, data.lastName, data.lastNameBitmap, Correctness.CORRECT)
        } else {
            val defaultCorrectness = if (data.isCompositeCheckDigitCorrect) {
                Correctness.CORRECT
            } else {
                Correctness.WARNING
            }
            list.addLabelText(flow, R.string.readid_document_code, data.documentCode, data.documentCodeBitmap, defaultCorrectness)
        }

        // The MRZ lines use the overall composite check instead, as ERROR; e.g. an EDLFraData
        // whose first composite digit passes but overall composite fails shows CORRECT fields and
        // ERROR MRZ lines.
        val correctness = if (data.isCompositeCheckDigitCorrect) {
            Correctness.CORRECT
        } else {
            Correctness.ERROR
        }
        list.addMrzLinesIfValid(flow, data, correctness)
    }

    /**
     * NONE path: only the MRZ lines, through addMrzLinesIfValid.
     */
    private fun addCompositeCheckItem(list: MutableList<ResultPageItem>, data: EDLData, flow: Flow) {
        val correctness = if (data.isCompositeCheckDigitCorrect) {
            Correctness.CORRECT
        } else {
            Correctness.ERROR
        }
        list.addMrzLinesIfValid(flow, data, correctness)
    }

    fun buildResultItems(flow: Flow, edlData: EDLData): List<ResultPageItem> {
        val resultPageItems = ArrayList<ResultPageItem>()

        if (flow is VIZFlowInterface) {
            when (flow.vizResultScreenConfiguration.vizResultDataMode) {
                // Unlike CnisResultBuilder, where ACCESS_CONTROL shares the full layout, here it
                // gets details only for EDLFraData.
                VIZResultDataMode.ACCESS_CONTROL -> addBasicItems(resultPageItems, edlData, flow)
                VIZResultDataMode.ADVANCE_PASSENGER_INFORMATION,
                VIZResultDataMode.ALL -> addDetailedItems(resultPageItems, edlData, flow)
                VIZResultDataMode.NONE -> addCompositeCheckItem(resultPageItems, edlData, flow)
            }
        }

        // Called once the list is complete so it works on the final items.
        resultPageItems.setBackgrounds()
        return resultPageItems
    }
}
