/*
 * Builds the VIZ performance result page as a flat list of section headers and label/value rows,
 * published once through LiveData. Data comes from the repository at construction: the flow
 * supplies UI resources, the VIZ result supplies the front and back capture results, and the
 * document type chooses the section titles. Each capture side becomes a header followed by rows
 * for its capture mode, page type, quality criteria and features. Backgrounds are applied to the
 * finished list. If the flow or the result is missing, the page is empty.
 */
package com.pelmelin.mrz.viewmodels

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.resultpage.model.setBackgrounds
import com.pelmelin.mrz.results.CaptureMode
import com.pelmelin.mrz.results.CaptureResult
import com.pelmelin.mrz.results.Feature
import com.pelmelin.mrz.results.QualityCriterion
import com.pelmelin.mrz.results.VIZResult
import com.pelmelin.mrz.utils.PageTypeResolver
import com.pelmelin.mrz.utils.getVIZResult

class VizPerformanceResultViewModel(
    readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository
) : ViewModel() {

    private val mutableItems: MutableLiveData<List<ResultPageItem>> = MutableLiveData()
    val items: LiveData<List<ResultPageItem>> = mutableItems

    init {
        // Computed only at init; later updates to the repository do not refresh the items.
        mutableItems.value = buildItems(
            readIDDataRepository.flow,
            readIDDataRepository.getVIZResult(),
            readIDDataRepository.internalDocumentType
        )
    }

    private fun buildItems(flow: Flow?, vizResult: VIZResult?, internalDocumentType: InternalDocumentType): List<ResultPageItem> {
        // Both values are required; if either is null, an empty list is returned and
        // setBackgrounds is not called.
        if (flow != null && vizResult != null) {
            val items: MutableList<ResultPageItem> = ArrayList()

            // The front comes before the back, and each side is skipped when its capture result is
            // null. A one-sided capture therefore yields a single section.
            vizResult.frontCaptureResult?.also { frontCaptureResult ->
                items.add(ResultPageSectionHeader(
                    flow.uiResources,
                    getFrontSectionTitle(internalDocumentType)
                ))

                addCaptureItems(items, frontCaptureResult, flow.uiResources)
            }

            vizResult.backCaptureResult?.also { backCaptureResult ->
                items.add(ResultPageSectionHeader(
                    flow.uiResources,
                    getBackSectionTitle(internalDocumentType)
                ))

                addCaptureItems(items, backCaptureResult, flow.uiResources)
            }

            // setBackgrounds is called only after every header and row has been added, so it works
            // on the complete list.
            items.setBackgrounds()
            return items
        }

        return emptyList()
    }

    private fun addCaptureItems(
        items: MutableList<ResultPageItem>,
        captureResult: CaptureResult,
        uiSettings: UIResources
    ) {
        // The capture mode row is always added. Every later row appears only when its value is
        // non-null, in the fixed order page type, sharpness, glare, finger, MRZ, face, QR. For
        // example, a capture with only an MRZ feature gives the header plus two rows: mode and
        // MRZ.
        addLabelItem(items, uiSettings, R.string.readid_capture_mode, getCaptureModeLabel(captureResult.captureMode))

        captureResult.pageType?.also { addLabelItem(items, uiSettings, R.string.readid_page_type, PageTypeResolver.getPageTypeTitleResId(it)) }

        captureResult.sharpImageQualityCriterion?.also { addLabelItem(items, uiSettings, R.string.readid_ensure_sharpness, getFeatureLabel(it.result)) }

        captureResult.noGlareOnDocumentQualityCriterion?.also { addLabelItem(items, uiSettings, R.string.readid_prevent_glare_on_document, getFeatureLabel(it.result)) }

        captureResult.noFingerOnDocumentQualityCriterion?.also { addLabelItem(items, uiSettings, R.string.readid_prevent_finger_on_document, getFeatureLabel(it.result)) }

        captureResult.mrzFeature?.also { addLabelItem(items, uiSettings, R.string.readid_mrz_result, getFeatureLabel(it.result)) }

        captureResult.faceImageFeature?.also { addLabelItem(items, uiSettings, R.string.readid_face_image_result, getFeatureLabel(it.result)) }

        captureResult.qrCodeFeature?.also { addLabelItem(items, uiSettings, R.string.readid_qr_code_result, getFeatureLabel(it.result)) }
    }

    /**
     * Both the label and the value are string resource ids; the value goes through the valueResId
     * named argument.
     */
    private fun addLabelItem(items: MutableList<ResultPageItem>, uiSettings: UIResources, labelTextId: Int, valueTextId: Int) {
        items.add(ResultPageLabelText(uiSettings, labelTextId, valueResId = valueTextId))
    }

    /**
     * Only passports get a specific back title; every other type, visas included, uses the generic
     * back-of-document string.
     */
    @StringRes
    private fun getBackSectionTitle(internalDocumentType: InternalDocumentType) =
        when (internalDocumentType) {
            InternalDocumentType.PASSPORT -> R.string.readid_back_of_photo_page
            else -> R.string.readid_back_of_document
        }

    @StringRes
    private fun getFrontSectionTitle(internalDocumentType: InternalDocumentType) =
        when (internalDocumentType) {
            InternalDocumentType.PASSPORT -> R.string.readid_photo_page
            // Both machine-readable visa types share the visa title for the front section.
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_A, InternalDocumentType.MACHINE_READABLE_VISA_TYPE_B -> R.string.readid_visa
            else -> R.string.readid_front_of_document
        }

    @StringRes
    private fun getCaptureModeLabel(captureMode: CaptureMode) =
        when (captureMode) {
            CaptureMode.AUTOMATIC -> R.string.readid_automatic
            CaptureMode.AUTOMATIC_DEGRADED -> R.string.readid_automatic_degraded
            CaptureMode.MANUAL -> R.string.readid_manual
        }

    @StringRes
    private fun getFeatureLabel(result: QualityCriterion.Result) =
        when (result) {
            QualityCriterion.Result.PASSED -> R.string.readid_passed
            QualityCriterion.Result.FAILED -> R.string.readid_failed
            QualityCriterion.Result.DEGRADED -> R.string.readid_degraded
            QualityCriterion.Result.DISABLED -> R.string.readid_disabled
        }

    @StringRes
    private fun getFeatureLabel(result: Feature.Result) =
        when (result) {
            Feature.Result.PASSED -> R.string.readid_passed
            Feature.Result.FAILED -> R.string.readid_failed
            Feature.Result.DEGRADED -> R.string.readid_degraded
        }
}
