/*
 * Drives the VIZ instruction animation screen. It builds one UiState from ReadIDDataRepository
 * when created and exposes it as a StateFlow. Back navigation depends on whether a page has
 * already been scanned (lastPageType) and, if so, whether that result still needs confirmation.
 * Forward navigation always goes to the scan screen. Screen and cancellation analytics are sent
 * through the flow, and each method that reads the flow does nothing when the repository holds
 * none.
 */
package com.pelmelin.mrz.viewmodels

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.ScreenPresented
import com.pelmelin.core.events.VIZAnimationFinished
import com.pelmelin.core.events.VIZProcessFinished
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.viewmodels.NavigableViewModel
import com.pelmelin.mrz.R
import com.pelmelin.mrz.UseCaseFactory
import com.pelmelin.mrz.fragments.DocumentSelectionFragment
import com.pelmelin.mrz.fragments.VizConfirmationFragment
import com.pelmelin.mrz.fragments.VizScanFragment
import com.pelmelin.mrz.usecases.LastPageHandler
import com.pelmelin.mrz.utils.PageTypeResolver
import com.pelmelin.mrz.utils.getVIZResult
import com.pelmelin.mrz.utils.isVIZConfirmationNeeded
import com.pelmelin.mrz.utils.trackReadIDEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class VIZAnimationViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val resetVIZDataUseCase: LastPageHandler = UseCaseFactory.createLastPageHandler()
) : NavigableViewModel() {

    /**
     * By default titleId is the generic scan-document string, textId and imageId are 0 when no
     * visa-specific text or image applies, and the play count is -1 when no flow is available.
     */
    data class UiState(
        @StringRes val titleId: Int = com.pelmelin.core.R.string.readid_scan_document,
        @StringRes val textId: Int = 0,
        @DrawableRes val imageId: Int = 0,
        val instructionsPlayCount: Int = -1,
        val animationViewData: VIZAnimationViewData,
    )

    /**
     * Computed once, when the view model is constructed; later changes to the repository's flow,
     * document type or last page are not reflected in state. Without a flow, both play counts fall
     * back to -1 and uiResources to a default UIResources(). The page type comes from
     * PageTypeResolver, which is given the flow, the selected document types and the last scanned
     * page.
     */
    private val mutableState = MutableStateFlow(
        UiState(
            textId = getTextId(getInternalDocumentType()),
            imageId = getImageId(getInternalDocumentType()),
            instructionsPlayCount = getFlow()?.instructionsPlayCount ?: -1,
            animationViewData = VIZAnimationViewData(
                uiResources = getFlow()?.uiResources ?: UIResources(),
                playCount = getFlow()?.instructionsPlayCount ?: -1,
                pageType = PageTypeResolver.resolveFirstPageType(
                    getFlow(),
                    readIDDataRepository.internalDocumentTypes,
                    readIDDataRepository.lastPageType
                ),
                internalDocumentType = getInternalDocumentType()
            )
        )
    )
    val state: StateFlow<UiState> = mutableState.asStateFlow()

    /**
     * Only the two machine-readable visa types have a static image; every other type gets 0.
     */
    @DrawableRes
    private fun getImageId(internalDocumentType: InternalDocumentType): Int {
        return when (internalDocumentType) {
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_A,
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_B -> R.drawable.readid_static_mrz_visa
            else -> 0
        }
    }

    private fun getFlow(): Flow? {
        return readIDDataRepository.flow
    }

    private fun getInternalDocumentType(): InternalDocumentType {
        return readIDDataRepository.internalDocumentType
    }

    /**
     * Follows the same rule as getImageId: the visa types get the visa explanation string and all
     * other types get 0.
     */
    @StringRes
    private fun getTextId(internalDocumentType: InternalDocumentType): Int {
        return when (internalDocumentType) {
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_A,
            InternalDocumentType.MACHINE_READABLE_VISA_TYPE_B -> com.pelmelin.core.R.string.readid_mrz_visa_explanation
            else -> 0
        }
    }

    /**
     * If a page was already scanned, back leads to confirmation when the flow still requires
     * confirming that VIZ result; otherwise the last page is reverted and the user returns to the
     * scan screen. If nothing was scanned yet, back leads to document selection when the flow
     * shows it; otherwise the process ends as a user cancellation.
     */
    fun navigateBack() {
        getFlow()?.also { flow ->
            val lastPageType = readIDDataRepository.lastPageType
            val request = if (lastPageType != null) {
                if (flow.isVIZConfirmationNeeded(
                        readIDDataRepository.getVIZResult(),
                        lastPageType
                    )
                ) {
                    NavigationRequest.BackToFragment(VizConfirmationFragment::class.java)
                } else {
                    // The revert runs while the request is being built, so this repository change
                    // happens before navigateTo is called.
                    resetVIZDataUseCase.revertLastPage()
                    NavigationRequest.BackToFragment(VizScanFragment::class.java)
                }
            } else {
                // The cast requires a VIZFlowInterface; any other flow type throws
                // ClassCastException here.
                if ((flow as VIZFlowInterface).shouldShowDocumentSelection()) {
                    NavigationRequest.BackToFragment(DocumentSelectionFragment::class.java)
                } else {
                    NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED)
                }
            }
            navigateTo(request)
        }
    }

    /**
     * Only records analytics and does not navigate. The animation is reported as finished with the
     * reason cancelled, and the whole VIZ process is also reported as finished, but only when the
     * flow skips document selection.
     */
    fun cancelAnimation() {
        getFlow()?.also { flow ->
            flow.trackReadIDEvent(VIZAnimationFinished("cancelled"))

            if (!(flow as VIZFlowInterface).shouldShowDocumentSelection()) {
                flow.trackReadIDEvent(VIZProcessFinished())
            }
        }
    }

    /**
     * Always targets the scan screen, whatever document type is selected, and does not check for a
     * flow.
     */
    fun navigateToNextScreen() {
        navigateTo(
            NavigationRequest.NextToFragment(VizScanFragment::class.java)
        )
    }

    /**
     * Recomputes the page type from the repository at call time instead of reading state, so the
     * event reflects the current selection and last page even if they changed after construction.
     */
    fun onScreenPresented(screenName: String) {
        getFlow()?.also { flow ->
            val internalDocumentType = readIDDataRepository.internalDocumentType
            val internalDocumentTypes = readIDDataRepository.internalDocumentTypes

            val pageType = PageTypeResolver.resolveFirstPageType(
                flow,
                internalDocumentTypes,
                readIDDataRepository.lastPageType
            )

            flow.trackReadIDEvent(ScreenPresented(screenName, internalDocumentType, pageType)
            )
        }
    }
}
