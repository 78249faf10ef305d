/*
 * Builds the result page for a completed VIZ scan from the flow and VIZ result held in the shared
 * repository. In init the type of the MRZ data selects one of three builders (travel document,
 * CNIS or EDL data) for the data items; any other type starts from an empty list. Optional MRZ
 * image and QR code sections are then appended when both the data exists and the flow allows it,
 * and backgrounds are set on the final list before it is published once through resultPages.
 */
package com.pelmelin.mrz.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.resultpage.model.ResultPageImage
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.resultpage.model.setBackgrounds
import com.pelmelin.core.utils.FormatUtils
import com.pelmelin.mrz.UseCaseFactory
import com.pelmelin.mrz.results.VIZResult
import com.pelmelin.mrz.usecases.CnisResultBuilder
import com.pelmelin.mrz.usecases.EdlResultBuilder
import com.pelmelin.mrz.usecases.TravelDocumentResultPageBuilder
import com.pelmelin.mrz.utils.getMRZFeatureImage
import com.pelmelin.mrz.utils.getQRCodeValue
import com.pelmelin.mrz.utils.getVIZResult
import com.pelmelin.mrz.utils.shouldShowMRZImageResult
import com.pelmelin.mrz.utils.shouldShowQRCodeResult
import nl.galtatia.ocr.engine.mrz.cnis.CNISData
import nl.galtatia.ocr.engine.mrz.edl.EDLData
import nl.galtatia.ocr.engine.mrz.icao.TDData

/**
 * The builders and the repository default to the shared UseCaseFactory and ServiceLocator
 * instances and are used only during construction.
 */
internal class VIZResultViewModel(
    buildVIZResultDataPageForTDDataUseCase: TravelDocumentResultPageBuilder = UseCaseFactory.createTravelDocumentResultPageBuilder(),
    buildVIZResultDataPageForCNISDataUseCase: CnisResultBuilder = UseCaseFactory.createCnisResultBuilder(),
    buildVIZResultDataPageForEDLDataUseCase: EdlResultBuilder = UseCaseFactory.createEdlResultBuilder(),
    readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository
) :
    ViewModel() {

    private val _resultPages = MutableLiveData<List<ResultPageItem>>()
    val resultPages: LiveData<List<ResultPageItem>> = _resultPages

    init {
        val flow = readIDDataRepository.flow
        val vizResult = readIDDataRepository.getVIZResult()
        // If either the flow or the VIZ result is null, resultPages never receives a value.
        if (flow != null && vizResult != null) {
            // Dispatches on the runtime type of mrzData. Each builder's result is copied into a
            // mutable list so the extra sections below can be appended.
            val resultPages: MutableList<ResultPageItem> = when (val mrzData = vizResult.mrzData) {
                is TDData -> {
                    buildVIZResultDataPageForTDDataUseCase.buildResultPage(flow, mrzData).toMutableList()
                }
                is CNISData -> {
                    buildVIZResultDataPageForCNISDataUseCase.buildResultItems(flow, mrzData).toMutableList()
                }
                is EDLData -> {
                    buildVIZResultDataPageForEDLDataUseCase.buildResultItems(flow, mrzData).toMutableList()
                }
                else ->
                    mutableListOf()
            }

            // The order is fixed: MRZ image section first, then the QR code section, then
            // setBackgrounds, which runs last so it sees every item.
            resultPages.addMrzImageSection(vizResult, flow)
            resultPages.addQrCodeSection(vizResult, flow)
            resultPages.setBackgrounds()
            _resultPages.value = resultPages
        }
    }

    private fun MutableList<ResultPageItem>.addMrzImageSection(
        vizResult: VIZResult,
        flow: Flow
    ) {
        // Both an MRZ feature image and the flow's permission are required. A missing image or a
        // false shouldShowMRZImageResult adds nothing, not even the header.
        vizResult.getMRZFeatureImage()?.let { mrzImage ->
            if (flow.shouldShowMRZImageResult(vizResult)) {
                add(ResultPageSectionHeader(flow.uiResources, R.string.readid_mrz_image))
                add(
                    ResultPageImage(
                        flow.uiResources,
                        mrzImage,
                        R.dimen.readid_document_image_width,
                        0,
                        R.string.readid_mrz_image_description,
                        "transition_name_mrz_image",
                        "mrz_image",
                        false
                    )
                )
            }
        }
    }

    private fun MutableList<ResultPageItem>.addQrCodeSection(vizResult: VIZResult, flow: Flow) {
        // The QR code value is passed through FormatUtils.mask together with the flow before it is
        // displayed. The header and the value are added together or not at all.
        vizResult.getQRCodeValue()?.let {
            if (flow.shouldShowQRCodeResult(vizResult)) {
                add(ResultPageSectionHeader(flow.uiResources, R.string.readid_qr_code_result))
                add(
                    ResultPageLabelText(
                        flow.uiResources, R.string.readid_value, null, FormatUtils.mask(it, flow)
                    )
                )
            }
        }
    }
}
