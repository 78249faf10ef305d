/*
 * Builds the confirmation page shown after one side of a document has been captured, and handles
 * the user's choice to rescan or continue. At construction it reads the flow, the VIZ result and
 * the last page type from the shared repository, picks the capture result for that side and
 * publishes the resulting list of page items once through pages. discardAndGoBack reverts the last
 * captured page before it returns to the scan screen. continueToNextScreen raises the loading flag
 * while the navigation use case resolves the next request, then clears the flag and navigates if a
 * request came back.
 */
package com.pelmelin.mrz.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.events.ScreenPresented
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.resultpage.model.ResultPageBulletPoint
import com.pelmelin.core.resultpage.model.ResultPageItem
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader
import com.pelmelin.core.resultpage.model.ResultPageText
import com.pelmelin.core.resultpage.model.ResultPageTitle
import com.pelmelin.core.resultpage.model.setBackgrounds
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.viewmodels.NavigableViewModel
import com.pelmelin.mrz.UseCaseFactory
import com.pelmelin.mrz.fragments.VizScanFragment
import com.pelmelin.mrz.results.CaptureMode
import com.pelmelin.mrz.results.CaptureResult
import com.pelmelin.mrz.usecases.LastPageHandler
import com.pelmelin.mrz.usecases.VizNavigationUseCase
import com.pelmelin.mrz.utils.PageTypeResolver
import com.pelmelin.mrz.utils.allChecksPassed
import com.pelmelin.mrz.utils.addFaceImagePage
import com.pelmelin.mrz.utils.addQRCodeImagePage
import com.pelmelin.mrz.utils.addVIZImagePage
import com.pelmelin.mrz.utils.getVIZResult
import com.pelmelin.mrz.utils.isFeaturePassed
import com.pelmelin.mrz.utils.isFrontPage
import com.pelmelin.mrz.utils.hasFaceImageConfirmation
import com.pelmelin.mrz.utils.isFrontPage
import com.pelmelin.mrz.utils.shouldShowQRCodeImageConfirmation
import com.pelmelin.mrz.utils.isQualityCriterionPassed
import com.pelmelin.mrz.utils.mapToEuPageType
import com.pelmelin.mrz.utils.hasCaptureResultForVIZ
import com.pelmelin.mrz.utils.getMrzFeedbackMessageId
import com.pelmelin.mrz.utils.trackReadIDEvent
import kotlinx.coroutines.launch

/**
 * Each dependency defaults to the app-wide ServiceLocator or UseCaseFactory instance, so a caller
 * can pass other implementations instead.
 */
class VIZConfirmationViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val determineNextScreenAfterVIZScanUseCase: VizNavigationUseCase =
        UseCaseFactory.createSessionUseCase(),
    private val resetVIZDataUseCase: LastPageHandler =
        UseCaseFactory.createLastPageHandler()
) : NavigableViewModel() {

    /**
     * isLoading is true only while continueToNextScreen waits for the navigation use case.
     */
    data class UiState(val isLoading: Boolean = false)

    private val _pages = MutableLiveData<List<ResultPageItem>>()
    val pages: LiveData<List<ResultPageItem>> = _pages

    private val _uiState = MutableLiveData(UiState())
    val uiState: LiveData<UiState> = _uiState

    /**
     * Falls back to a fresh default state if the LiveData holds no value, so copy() always has a
     * base.
     */
    private val currentUiState: UiState
        get() = _uiState.value ?: UiState()

    /**
     * Runs once per ViewModel instance, so pages shows the repository state from construction time
     * and later repository changes do not rebuild it.
     */
    init {
        val flow = readIDDataRepository.flow
        val vizResult = readIDDataRepository.getVIZResult()
        // The `== true` comparison makes a null lastPageType count as the back side, which then
        // selects backCaptureResult.
        val isFrontSide = readIDDataRepository.lastPageType?.isFrontPage() == true
        val captureResult = if (isFrontSide) vizResult?.frontCaptureResult else vizResult?.backCaptureResult
        _pages.value = buildPageItems(flow, captureResult, isFrontSide)
    }

    /**
     * The last page is reverted before navigating, so the scan screen opens without the rejected
     * capture still stored.
     */
    fun discardAndGoBack() {
        resetVIZDataUseCase.revertLastPage()
        navigateTo(NavigationRequest.BackToFragment(VizScanFragment::class.java))
    }

    /**
     * Both conditions must hold: a front page and an EU page type that mapToEuPageType can find
     * for this result; `and` does not short-circuit, so the mapping runs even for back pages.
     */
    private fun CaptureResult.hasConfirmableData(flow: Flow): Boolean =
        (pageType?.isFrontPage() == true) and (flow.mapToEuPageType(this) != null)

    private fun buildPageItems(
        flow: Flow?,
        captureResult: CaptureResult?,
        isFrontSide: Boolean
    ): List<ResultPageItem> {
        // Without a flow or a capture result there is nothing to describe, so the screen gets an
        // empty list.
        if (flow == null || captureResult == null) return emptyList()
        // Only the first bullet point that is actually added gets marked as first
        var isFirstBulletPoint = true
        val items = mutableListOf<ResultPageItem>()

        items.add(ResultPageTitle(flow.uiResources, captureResult.getTitleRes()))

        val hasConfirmableData = captureResult.hasConfirmableData(flow)
        // Manual capture always blocks the feedback list; otherwise it blocks only when checks
        // failed and there is no confirmable data. Example: an automatic front capture with a
        // failed check but an EU page type is not blocking, so the feedback bullets are shown.
        val hasBlockingError =
            captureResult.captureMode == CaptureMode.MANUAL ||
                (!captureResult.allChecksPassed && !hasConfirmableData)

        // Each failed feature or quality criterion adds one bullet, in a fixed order. The flag
        // passed to each is true only for the first bullet actually added.
        if (!hasBlockingError) {
            items.add(ResultPageText(flow.uiResources, R.string.readid_viz_confirmation_text))
            // A null message id means there is no MRZ feedback, so no bullet is added and the flag
            // stays true for the next one.
            flow.getMrzFeedbackMessageId(captureResult, hasConfirmableData)
                ?.let {
                    items.add(ResultPageBulletPoint(flow.uiResources, it, isFirstBulletPoint))
                    isFirstBulletPoint = false
                }
            if (!captureResult.faceImageFeature.isFeaturePassed) {
                items.add(ResultPageBulletPoint(
                    flow.uiResources,
                    R.string.readid_viz_confirmation_dynamic_feedback_face_image,
                    isFirstBulletPoint
                ))
                isFirstBulletPoint = false
            }
            if (!captureResult.qrCodeFeature.isFeaturePassed) {
                items.add(ResultPageBulletPoint(
                    flow.uiResources,
                    R.string.readid_viz_confirmation_dynamic_feedback_qr_code,
                    isFirstBulletPoint
                ))
                isFirstBulletPoint = false
            }
            if (!captureResult.noGlareOnDocumentQualityCriterion.isQualityCriterionPassed) {
                items.add(ResultPageBulletPoint(
                    flow.uiResources,
                    R.string.readid_viz_confirmation_dynamic_feedback_no_glare,
                    isFirstBulletPoint
                ))
                isFirstBulletPoint = false
            }
            if (!captureResult.noFingerOnDocumentQualityCriterion.isQualityCriterionPassed) {
                items.add(ResultPageBulletPoint(
                    flow.uiResources,
                    R.string.readid_viz_confirmation_dynamic_feedback_no_finger,
                    isFirstBulletPoint
                ))
                isFirstBulletPoint = false
            }
            // This is the last optional bullet, so the flag is not cleared afterwards.
            if (!captureResult.sharpImageQualityCriterion.isQualityCriterionPassed) {
                items.add(ResultPageBulletPoint(
                    flow.uiResources,
                    R.string.readid_viz_confirmation_dynamic_feedback_sharp_image,
                    isFirstBulletPoint
                ))
            }
        } else {
            // In the blocking case only the general confirmation text is shown, with no
            // per-feature feedback.
            items.add(ResultPageText(flow.uiResources, R.string.readid_viz_confirmation))
        }

        // Image visibility is decided apart from hasBlockingError, so images can appear under both
        // the feedback list and the general text.
        val vizImageVisible = flow.hasCaptureResultForVIZ(captureResult)
        val faceImageVisible = flow.hasFaceImageConfirmation(captureResult)
        val mrzOrQrVisible = flow.shouldShowQRCodeImageConfirmation(captureResult)

        // The section header is added only when at least one image follows it.
        val showImageSection =
            vizImageVisible ||
                faceImageVisible ||
                mrzOrQrVisible

        if (showImageSection) {
            items.add(
                ResultPageSectionHeader(
                    flow.uiResources,
                    PageTypeResolver.getPageTypeTitleResId(captureResult.pageType)
                )
            )
        }

        // Images are appended in the order VIZ, face, then QR code, each for the side chosen in
        // init.
        if (vizImageVisible) {
            items.addVIZImagePage(flow.uiResources, captureResult, isFrontSide)
        }
        if (faceImageVisible) {
            items.addFaceImagePage(flow.uiResources, captureResult, isFrontSide)
        }
        if (mrzOrQrVisible) {
            items.addQRCodeImagePage(flow.uiResources, captureResult, isFrontSide)
        }

        // Called only after every item is in the list, so backgrounds are set for the final list.
        items.setBackgrounds()
        return items
    }

    /**
     * Maps the page type to a title string; front and back variants of a document family share one
     * title per side, and a null page type gets the generic document title.
     */
    private fun CaptureResult.getTitleRes(): Int = when (pageType) {
        PageType.PASSPORT_DATA_PAGE_FRONT -> R.string.readid_viz_confirmation_passport_front_title
        PageType.PASSPORT_DATA_PAGE_BACK -> R.string.readid_viz_confirmation_passport_back_title
        PageType.IDENTITY_CARD_FRONT,
        PageType.IDENTITY_CARD_TD1_FRONT,
        PageType.IDENTITY_CARD_TD2_FRONT,
        PageType.CNIS_FRONT -> R.string.readid_viz_confirmation_identity_card_front_title
        PageType.IDENTITY_CARD_BACK,
        PageType.IDENTITY_CARD_TD1_BACK,
        PageType.IDENTITY_CARD_TD2_BACK,
        PageType.CNIS_BACK -> R.string.readid_viz_confirmation_identity_card_back_title
        PageType.DRIVING_LICENCE_FRONT,
        PageType.EU_DRIVING_LICENCE_FRONT -> R.string.readid_viz_confirmation_driving_licence_front_title
        PageType.DRIVING_LICENCE_BACK -> R.string.readid_viz_confirmation_driving_licence_back_title
        PageType.MACHINE_READABLE_VISA_TYPE_A,
        PageType.MACHINE_READABLE_VISA_TYPE_B -> R.string.readid_viz_confirmation_visa_title
        null -> R.string.readid_viz_confirmation_document_title
    }

    /**
     * Sends a ScreenPresented event through the current flow, using the repository's document type
     * and last page type at the time of the call.
     */
    fun reportScreenPresented(screenName: String) {
        readIDDataRepository.flow.trackReadIDEvent(
            ScreenPresented(
                screen = screenName,
                documentType = readIDDataRepository.internalDocumentType,
                pageType = readIDDataRepository.lastPageType
            )
        )
    }

    /**
     * The loading flag brackets the call to resolveNavigation. The lambda passed in calls
     * continueToNextScreen again, so the use case can start a new resolution from this screen.
     * Navigation happens only when a non-null request is returned.
     */
    fun continueToNextScreen() {
        viewModelScope.launch {
            _uiState.value = currentUiState.copy(isLoading = true)
            val request = determineNextScreenAfterVIZScanUseCase.resolveNavigation(
                Screen.VIZ_CONFIRMATION
            ) {
                continueToNextScreen()
            }
            _uiState.value = currentUiState.copy(isLoading = false)
            if (request != null) {
                navigateTo(request)
            }
        }
    }
}
