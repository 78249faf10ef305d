/*
 * Drives the screen that captures the document's visual zone (VIZ) and turns each capture into
 * stored session data. Setup methods build a CaptureSetup and raise flags in UiState, which the
 * screen observes to start the camera. Capture callbacks feed progress and quality hints into
 * ScanState, which is throttled so hints don't flicker. storeCaptureResult parses the MRZ, stores
 * access keys and document types, may restart capture, then fetches NFC info in a coroutine and
 * merges both pages into one VIZResult. Both LiveData objects are written with setValue, so the
 * state methods must run on the main thread.
 */
package com.pelmelin.mrz.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.EDLNFCAccessKey
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.events.ScreenPresented
import com.pelmelin.core.events.VIZManualCaptureClicked
import com.pelmelin.core.events.VIZProcessFinished
import com.pelmelin.core.events.VIZScanFinished
import com.pelmelin.core.events.VIZSecondCaptureReason
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZBothSidesFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.flows.base.VIZOnlyBothSidesFlowInterface
import com.pelmelin.core.repositories.FailureRepository
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.LoggingRepository
import com.pelmelin.core.repositories.NFCInfoRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.convertDocNFCLocation
import com.pelmelin.core.viewmodels.NavigableViewModel
import com.pelmelin.mrz.UseCaseFactory
import com.pelmelin.mrz.fragments.DocumentSelectionFragment
import com.pelmelin.mrz.fragments.VizAnimationFragment
import com.pelmelin.mrz.fragments.VizConfirmationFragment
import com.pelmelin.mrz.fragments.VizScanFragment
import com.pelmelin.mrz.results.CaptureMode
import com.pelmelin.mrz.results.CaptureResult
import com.pelmelin.mrz.results.VIZResult
import com.pelmelin.mrz.usecases.CaptureConfigurationMapper
import com.pelmelin.mrz.usecases.CreatePageCaptureConfigurationsUseCase
import com.pelmelin.mrz.usecases.LastPageHandler
import com.pelmelin.mrz.usecases.VizNavigationUseCase
import com.pelmelin.mrz.utils.PageTypeResolver
import com.pelmelin.mrz.utils.getVIZResult
import com.pelmelin.mrz.utils.isFrontPage
import com.pelmelin.mrz.utils.isVIZConfirmationNeeded
import com.pelmelin.mrz.utils.requiresPersonalNumber
import com.pelmelin.mrz.utils.mapToEuPageType
import com.pelmelin.mrz.utils.trackReadIDEvent
import com.pelmelin.mrz.utils.isIdentityOrLicencePage
import com.pelmelin.mrz.utils.toCaptureResult
import com.pelmelin.mrz.utils.toPageType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import nl.galtatia.ocr.engine.mrz.AllDataFactory
import nl.galtatia.ocr.engine.mrz.MRZData
import nl.galtatia.ocr.engine.mrz.cnis.CNISData
import nl.galtatia.ocr.engine.mrz.edl.EDLData
import nl.galtatia.ocr.engine.mrz.edl.EDLFraData
import nl.galtatia.ocr.engine.mrz.icao.TD1Data
import nl.galtatia.ocr.engine.mrz.icao.TD3Data
import nl.galtatia.ocr.engine.mrz.icao.TDData
import nl.galtatia.ocr.vizcapture.api.CaptureRequestConfiguration
import nl.galtatia.ocr.vizcapture.api.AlternativePageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.QRCodeResult
import nl.galtatia.ocr.vizcapture.api.QualityAssessment
import kotlin.math.roundToInt

/**
 * Every collaborator has a ServiceLocator or UseCaseFactory default, so tests can pass fakes, a
 * test dispatcher, and a shorter stateChangeIntervalMs for the scan-state throttle and the
 * reminder loop.
 */
internal class VizScanViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val failureRepository: FailureRepository = ServiceLocator.failureRepository,
    private val instructionsRepository: InstructionsRepository = ServiceLocator.instructionsRepository,
    private val loggingRepository: LoggingRepository = ServiceLocator.loggingRepository,
    private val nfcInfoRepository: NFCInfoRepository = ServiceLocator.nfcInfoRepository,
    private val createCaptureRequestConfigurationsUseCase: CaptureConfigurationMapper = UseCaseFactory.createCaptureConfigurationMapper(),
    private val createPageCaptureConfigurationsUseCase: CreatePageCaptureConfigurationsUseCase = UseCaseFactory.createPageCaptureConfigurationsUseCase(),
    private val determineNextScreenAfterVIZScanUseCase: VizNavigationUseCase = UseCaseFactory.createSessionUseCase(),
    private val resetVIZDataUseCase: LastPageHandler = UseCaseFactory.createLastPageHandler(),
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val stateChangeIntervalMs: Long = STATE_CHANGE_INTERVAL_MS
) : NavigableViewModel() {

    /**
     * Each change copies the current value and posts the copy. The screen clears
     * vizCaptureRequested with resetCaptureRequest and isCameraPermissionRequested with
     * clearCameraPermissionRequest after acting on them. storedVizResult and hasValidatedVizResult
     * stay set until clearStoredVizResult runs.
     */
    data class UiState(
        val documentPageTextId: Int? = null,
        val isLoading: Boolean = false,
        val hasValidatedVizResult: Boolean = false,
        val storedVizResult: NfcChipStatus? = null,
        val isCameraPermissionRequested: Boolean = false,
        val vizCaptureRequested: CaptureSetup? = null
    )

    /**
     * All values the camera needs to start one capture request; restartCapture builds it from the
     * repository and UseCaseFactory mappers.
     */
    class CaptureSetup(
        val flow: Flow,
        val readIDSession: ReadIDSession,
        val mainPageCaptureConfigurations: PageCaptureConfiguration,
        val alternativePageCaptureConfigurations: List<AlternativePageCaptureConfiguration>,
        val captureRequestConfiguration: CaptureRequestConfiguration
    )

    /**
     * Empty and Success are singletons, and Progress and QualityProblem are data classes.
     * shouldUpdateScanState therefore treats Progress(40) and Progress(40) as the same state and
     * skips the repeat.
     */
    sealed class ScanState {
        data object Empty : ScanState()

        /**
         * Whole percent, 0 to 100, from onCaptureProgress.
         */
        data class Progress(val percentage: Int) : ScanState()

        /**
         * A string resource id for the hint shown to the user.
         */
        data class QualityProblem(val messageRes: Int) : ScanState()

        data object Success : ScanState()
    }

    companion object {
        /**
         * The reminder loop first waits this long, and then waits it again between repeats.
         */
        private const val TIMEOUT_HOLD_DOCUMENT_REMINDER_MS = 5_000L
        /**
         * Default minimum time a non-forced scan state must stay visible. It is also how long the
         * reminder hint is shown.
         */
        private const val STATE_CHANGE_INTERVAL_MS = 2_000L
        private const val TAG = "viz_scan"
    }

    /**
     * Counts back-page captures in which the personal number was missing. Only resetScanAttempts
     * sets it back to zero.
     */
    private var captureAttempts = 0

    /**
     * Starts as Empty. Write it through setScanState, so that lastScanStateChangeTime stays in
     * step.
     */
    private val mutableScanState = MutableLiveData<ScanState>(ScanState.Empty)
    val scanStateLiveData: LiveData<ScanState> get() = mutableScanState

    private val mutableUiState = MutableLiveData(UiState())
    val uiStateLiveData: LiveData<UiState> get() = mutableUiState

    /**
     * At most one timeout job and one reminder job exist. Each start method cancels the earlier
     * job first.
     */
    private var captureTimeoutJob: Job? = null
    private var whiteBackgroundJob: Job? = null
    /**
     * Null means no change has been recorded, so the next non-forced change is always allowed.
     */
    private var lastScanStateChangeTime: Long? = null

    /**
     * Fall back to defaults so callers never deal with a null LiveData value.
     */
    private val currentUiState: UiState get() = mutableUiState.value ?: UiState()
    private val currentScanState: ScanState get() = mutableScanState.value ?: ScanState.Empty

    /**
     * Read once when the view model is created. getPageCaptureConfiguration and
     * startCaptureTimeout use this snapshot, while most other methods read
     * readIDDataRepository.flow again on each call.
     */
    val flow: Flow? = readIDDataRepository.flow

    /**
     * Only the main page configuration is used here; updatePageTitle needs it to pick a title.
     */
    private fun getPageCaptureConfiguration(): PageCaptureConfiguration {
        val configurationSet = createPageCaptureConfigurationsUseCase(
            flow,
            readIDDataRepository.internalDocumentTypes,
            readIDDataRepository.lastPageType
        )
        return configurationSet.mainPageCaptureConfiguration
    }

    // UI preparation

    fun navigateToPreviousStep() {
        // With no flow there is nowhere to go back to, so nothing happens.
        val flow = readIDDataRepository.flow ?: return
        val lastPageType = readIDDataRepository.lastPageType

        // The branches are tried in order. The instructions screen wins, then an already captured
        // page, then document selection, and only otherwise does the flow cancel as
        // USER_CANCELLED.
        val navigationRequest = when {
            instructionsRepository.shouldShowVizInstructions(
                flow,
                readIDDataRepository.internalDocumentType
            ) -> NavigationRequest.BackToFragment(VizAnimationFragment::class.java)

            // A page has already been captured. Go back to confirmation when the flow needs it for
            // the stored result. Otherwise, drop that page and return to scanning it.
            lastPageType != null ->
                if (flow.isVIZConfirmationNeeded(readIDDataRepository.getVIZResult(), lastPageType)) {
                    NavigationRequest.BackToFragment(VizConfirmationFragment::class.java)
                } else {
                    // The page must be reverted before returning to the scan screen, or the stale
                    // page would still be merged into the next result.
                    resetVIZDataUseCase.revertLastPage()
                    NavigationRequest.BackToFragment(VizScanFragment::class.java)
                }

            // Smart-cast check: shouldShowDocumentSelection exists only on VIZFlowInterface.
            flow is VIZFlowInterface && flow.shouldShowDocumentSelection() ->
                NavigationRequest.BackToFragment(DocumentSelectionFragment::class.java)

            else -> NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED)
        }

        navigateTo(navigationRequest)
    }

    fun resetToDefaultDocumentState() {
        // Only the permission flag is cleared; the other UiState fields keep their values.
        postUiState(currentUiState.copy(isCameraPermissionRequested = false))
    }

    fun clearCameraPermissionRequest() {
        postUiState(
            currentUiState.copy(
                isCameraPermissionRequested = false
            )
        )
    }

    fun clearStoredVizResult() {
        postUiState(currentUiState.copy(storedVizResult = null, hasValidatedVizResult = false))
    }

    fun resetCaptureRequest() {
        postUiState(currentUiState.copy(vizCaptureRequested = null))
    }

    fun startCaptureSession() {
        // Without a session, capture can't start, so the flow ends with SESSION_EXPIRED instead of
        // asking for the camera.
        val readIdSession = readIDDataRepository.readIDSession
        if (readIdSession == null) {
            navigateTo(NavigationRequest.CancelWithFailure(FailureReason.SESSION_EXPIRED))
            return
        }

        // The session's internal Vulkan setting is only overridden when the repository returns a
        // value. With null, the session keeps its own setting.
        val useVulkan = readIDDataRepository.useVulkan()
        if (useVulkan != null) {
            ReadIDSessionInternalStateProxy.setInternalState(
                readIdSession,
                "FeatureUseVulkan",
                useVulkan
            )
        }

        // The screen watches this flag to request camera permission and then start capture.
        postUiState(currentUiState.copy(isCameraPermissionRequested = true))
    }

    fun resetScanAttempts() {
        // Clears the counter of back-page retries for a missing personal number and forces the
        // empty state past the throttle. Clearing the timestamp lets the next non-forced state
        // show at once.
        captureAttempts = 0
        setScanState(ScanState.Empty, force = true)
        lastScanStateChangeTime = null
    }

    fun resetVizData() {
        resetVIZDataUseCase.revertLastPage()
    }

    fun resetReadIdData() {
        readIDDataRepository.resetData(false, false)
    }

    fun startCaptureTimeout() {
        val flow = flow
        // No timeout is started for non-VIZ flows or for a timeout of zero or less.
        if (flow !is VIZFlowInterface || flow.vizCaptureTimeout <= 0) return

        // Cancelling first keeps a single pending timeout, so a restart resets the countdown.
        cancelCaptureTimeout()

        // The job runs on mainDispatcher because navigateTo is called from it. onCaptureProgress
        // cancels it once a document is seen.
        captureTimeoutJob = viewModelScope.launch(mainDispatcher) {
            delay(flow.vizCaptureTimeout)
            navigateTo(NavigationRequest.CancelWithFailure(FailureReason.VIZ_CAPTURE_TIMEOUT))
        }
    }

    fun onVizScanCancelled() {
        val flow = readIDDataRepository.flow ?: return
        val eventDescription = "cancelled"
        flow.trackReadIDEvent(VIZScanFinished(eventDescription))

        // True only when there is neither an instructions screen nor a document selection screen
        // to return to.
        val isLastPage =
            !instructionsRepository.shouldShowVizInstructions(
                flow,
                readIDDataRepository.internalDocumentType
            ) && !(flow as VIZFlowInterface).shouldShowDocumentSelection()

        val vizResult = readIDDataRepository.getVIZResult()
        // A result that exists but holds no page counts as nothing captured.
        val hasCaptured = vizResult != null &&
                (vizResult.frontCaptureResult != null || vizResult.backCaptureResult != null)

        // The whole VIZ process is reported finished only when leaving the VIZ step with no page
        // captured.
        if (isLastPage && !hasCaptured) flow.trackReadIDEvent(VIZProcessFinished())
    }

    fun onVizScanSucceeded() {
        val flow = readIDDataRepository.flow ?: return

        readIDDataRepository.getVIZResult()?.let { vizResult ->
            val frontPage = vizResult.frontCaptureResult
            val backPage = vizResult.backCaptureResult
            // && binds tighter than ||, so this reads as a front-only result captured manually, or
            // a back page captured manually. For example, a manual front with an automatic back
            // does not fire the event.
            if (frontPage != null && backPage == null &&
                frontPage.captureMode == CaptureMode.MANUAL ||
                backPage != null && backPage.captureMode == CaptureMode.MANUAL
            ) {
                flow.trackReadIDEvent(VIZManualCaptureClicked())
            }
        }

        val documentType = readIDDataRepository.internalDocumentType
        val pageType = readIDDataRepository.lastPageType
        flow.trackReadIDEvent(VIZScanFinished("succeeded", documentType, pageType))
    }

    fun updatePageTitle() {
        // Matching is by description string. Any description not listed, including a null-like or
        // unknown page, falls back to the passport front title.
        val title = when (getPageCaptureConfiguration().description) {
            PageCaptureConfiguration.PASSPORT_DATA_PAGE_FRONT.description ->
                R.string.readid_scan_viz_passport_front

            PageCaptureConfiguration.PASSPORT_DATA_PAGE_BACK.description ->
                R.string.readid_scan_viz_passport_back

            PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK.description,
            PageCaptureConfiguration.IDENTITY_CARD_TD2_BACK.description,
            PageCaptureConfiguration.IDENTITY_CARD_BACK.description,
            PageCaptureConfiguration.CNIS_BACK.description ->
                R.string.readid_scan_viz_identity_card_back

            PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT.description,
            PageCaptureConfiguration.IDENTITY_CARD_TD2_FRONT.description,
            PageCaptureConfiguration.IDENTITY_CARD_FRONT.description,
            PageCaptureConfiguration.CNIS_FRONT.description ->
                R.string.readid_scan_viz_identity_card_front

            PageCaptureConfiguration.DRIVING_LICENCE_FRONT.description,
            PageCaptureConfiguration.EU_DRIVING_LICENCE_FRONT.description ->
                R.string.readid_scan_viz_driving_licence_front

            PageCaptureConfiguration.DRIVING_LICENCE_BACK.description ->
                R.string.readid_scan_viz_driving_licence_back

            PageCaptureConfiguration.MACHINE_READABLE_VISA_TYPE_A.description,
            PageCaptureConfiguration.MACHINE_READABLE_VISA_TYPE_B.description ->
                R.string.readid_scan_viz_visa_front

            else -> R.string.readid_scan_viz_passport_front
        }

        // Only the title changes; the rest of UiState is kept.
        postUiState(currentUiState.copy(documentPageTextId = title))
    }

    // Guidance during capture

    fun onCaptureProgress(quality: Float) {
        val currentScanState = currentScanState
        // The quality value is expected as a fraction; toPercent maps 0.456 to 46.
        val progressPercentage = quality.toPercent()

        // Quality dropped to zero while progress was shown, so progress is cleared at once instead
        // of freezing at the last percentage.
        if (progressPercentage == 0 && currentScanState is ScanState.Progress) {
            setScanState(ScanState.Empty, force = true)
            return
        }

        // Success is never replaced by progress. Any other state is overwritten with force, so
        // progress updates bypass the throttle.
        if (progressPercentage > 0 && currentScanState !is ScanState.Success) {
            // A document is in view, so the overall capture timeout stops. The hold-document
            // reminder restarts its countdown from zero.
            cancelCaptureTimeout()
            startHoldDocumentReminder()
            setScanState(ScanState.Progress(progressPercentage), force = true)
        }
    }

    fun onQualityAssessment(assessment: QualityAssessment?) {
        // Any assessment counts as activity and pushes the white-background reminder back. A null
        // assessment leaves the reminder running.
        if (assessment != null) {
            startHoldDocumentReminder()
        }

        val currentScanState = currentScanState

        // Hints may only replace the empty state or another hint. Progress and Success are left
        // untouched.
        val stateChangeAllowed = currentScanState is ScanState.Empty ||
                currentScanState is ScanState.QualityProblem

        if (stateChangeAllowed) {
            val textResource: Int = when (assessment) {
                QualityAssessment.TOO_FAR_FROM_CAMERA ->
                    R.string.readid_hold_document_closer

                QualityAssessment.FINGER_ON_DOCUMENT ->
                    R.string.readid_no_finger_on_document

                QualityAssessment.GLARE_ON_DOCUMENT ->
                    R.string.readid_no_glare_on_document

                QualityAssessment.OUT_OF_FOCUS ->
                    R.string.readid_document_out_of_focus

                QualityAssessment.NO_MRZ_FOUND ->
                    R.string.readid_no_mrz_detected

                QualityAssessment.NO_FACE_IMAGE_FOUND ->
                    R.string.readid_no_face_image_detected

                QualityAssessment.NO_QR_CODE_FOUND ->
                    R.string.readid_no_qr_code_detected

                else ->
                    0
            }

            // An unlisted or null assessment maps to 0, which clears the hint instead of showing a
            // blank message.
            val newScanState = if (textResource == 0) {
                ScanState.Empty
            } else {
                ScanState.QualityProblem(textResource)
            }
            // Not forced, so a new hint replaces the previous one only after stateChangeIntervalMs
            // unless the screen is empty. For example, with an interval of 2000, a hint set at
            // 10000 blocks another hint at 11500 but allows one at 12000.
            setScanState(newScanState)
        }
    }

    fun onScreenPresented(screenName: String) {
        val flow = readIDDataRepository.flow ?: return
        val documentType = readIDDataRepository.internalDocumentType
        val currentDocuments = readIDDataRepository.internalDocumentTypes
        // The event reports the first page type expected, which depends on the document types and
        // the page captured so far.
        val pageType = PageTypeResolver.resolveFirstPageType(
            flow,
            currentDocuments,
            readIDDataRepository.lastPageType
        )
        flow.trackReadIDEvent(
            ScreenPresented(screenName, documentType, pageType)
        )
    }

    fun stopDisplayingWhiteBackgroundMessage() {
        // Cancelling also stops the repeat loop inside the reminder job.
        whiteBackgroundJob?.cancel()
        whiteBackgroundJob = null
    }

    fun restartCapture() {
        // Unlike startCaptureSession, this returns quietly when the session or flow is missing.
        val readIdSession = readIDDataRepository.readIDSession ?: return
        val flow = readIDDataRepository.flow ?: return

        val configurationSet = createPageCaptureConfigurationsUseCase(
            flow,
            readIDDataRepository.internalDocumentTypes,
            readIDDataRepository.lastPageType
        )
        val captureConfigurations =
            createCaptureRequestConfigurationsUseCase.create(
                flow,
                readIDDataRepository.isQRCodeRequired
            )
        // Null alternative configurations are dropped, so the camera only gets concrete page
        // options.
        val captureSetup = CaptureSetup(
            flow = flow,
            readIDSession = readIdSession,
            mainPageCaptureConfigurations = configurationSet.mainPageCaptureConfiguration,
            alternativePageCaptureConfigurations = configurationSet.alternativePageCaptureConfigurations.filterNotNull(),
            captureRequestConfiguration = captureConfigurations
        )
        // Analytics for the session restart before the new capture request is posted.
        loggingRepository.restartAnalytics(readIdSession)
        postUiState(currentUiState.copy(vizCaptureRequested = captureSetup))
        // Both timers start from this request, so a fresh capture has its full timeout and
        // reminder delay.
        startCaptureTimeout()
        startHoldDocumentReminder()
    }

    // Capture result processing

    fun storeCaptureResult(captureResult: nl.galtatia.ocr.vizcapture.api.CaptureResult) {
        val flow = readIDDataRepository.flow
        LogUtils.d(TAG, "Store VIZ data")

        val pageCaptureConfiguration = captureResult.pageCaptureConfiguration
        // Falls back to the resolver's expected first page when the configuration maps to no page
        // type.
        val pageTypeOfScan = resolvePageType(pageCaptureConfiguration)
        LogUtils.d(TAG, "Scanned page type: $pageTypeOfScan")
        val scannedInternalDocumentType = InternalDocumentType.fromPageType(pageTypeOfScan)

        // Stored before anything else, so the later steps work with this page as the last one.
        // revertLastPage in a retry undoes it.
        val lastPageType = pageTypeOfScan
        readIDDataRepository.lastPageType = lastPageType

        // The session state is saved right after the page type changes, before any parsing or
        // retry decision.
        readIDDataRepository.saveSessionState()

        val features = captureResult.features
        // Crops for the face, MRZ and QR code are taken only when the capture reports features;
        // otherwise all three are null.
        val mappedCaptureResult = captureResult.toCaptureResult(
            faceImage = features?.let { captureResult.extractFeature(it.faceImage) },
            mrzImage = features?.let { captureResult.extractFeature(it.mrz) },
            qrCodeImage = features?.let { captureResult.extractFeature(it.qrCode) }
        )

        // A second page type is looked up only when a flow exists.
        val secondPageType = flow?.mapToEuPageType(mappedCaptureResult)
        // An identity or licence page with a second type sets two document types. Any other page
        // sets the single scanned type.
        if (mappedCaptureResult.pageType.isIdentityOrLicencePage && secondPageType != null) {
            val secondDocumentType = InternalDocumentType.fromPageType(secondPageType)
            readIDDataRepository.internalDocumentTypes = listOf(
                scannedInternalDocumentType,
                secondDocumentType
            )
        } else {
            readIDDataRepository.internalDocumentType = scannedInternalDocumentType
        }

        // Null when the capture has no MRZ or AllDataFactory can't parse it.
        val scannedMrzData = extractMrzData(captureResult)
        val (mrzAccessKey, scannedDocumentInfo) = buildAccessKeyAndInfo(
            scannedMrzData,
            scannedInternalDocumentType
        )
        // Repository access data is only replaced when an MRZ was parsed, so a page without an MRZ
        // keeps the keys from an earlier page.
        if (scannedMrzData != null) {
            readIDDataRepository.setNfcAccessData(mrzAccessKey, scannedDocumentInfo)
        }

        // Runs after the access data is stored above; its check reads
        // readIDDataRepository.nfcAccessKey.
        handleFallbackRequirement(flow)

        // shouldRetryCapture returns false only when the back page must be captured again. That
        // restarts the camera flow and skips all result processing below.
        val repeatCapture = !shouldRetryCapture(
            flow,
            captureResult,
            pageCaptureConfiguration,
            scannedMrzData
        )
        if (repeatCapture) {
            startCaptureSession()
            return
        }

        // Loading stays on until the coroutine below has fetched NFC info and posted the chip
        // status.
        postUiState(currentUiState.copy(isLoading = true, hasValidatedVizResult = true))

        // Runs on the main dispatcher of viewModelScope, so the LiveData writes at its end are
        // allowed.
        viewModelScope.launch {
            val nfcInfo = nfcInfoRepository.getAllInfo(
                session = readIDDataRepository.readIDSession,
                documentInfo = scannedDocumentInfo
            )
            val mrzData = mergeVizResult(
                mappedCaptureResult,
                pageTypeOfScan.isFrontPage(),
                scannedMrzData,
                mrzAccessKey,
                scannedDocumentInfo,
                nfcInfo
            )

            // Two cases count as no chip. The first is a plain NFC flow with no key from this scan
            // while one side is still missing. The second is a both-sides NFC flow with no
            // repository key once both sides are present. For example, a plain NFC flow with a
            // CNIS front, which yields no key and has no back yet, is flagged.
            val isMissingNfcChip =
                (flow !is NFCWithVIZBothSidesFlowInterface &&
                        flow is NFCFlowInterface &&
                        mrzAccessKey == null &&
                        (mrzData.frontCaptureResult == null || mrzData.backCaptureResult == null)) ||
                        (flow is NFCWithVIZBothSidesFlowInterface &&
                                readIDDataRepository.nfcAccessKey == null &&
                                mrzData.frontCaptureResult != null && mrzData.backCaptureResult != null)

            val nfcChipStatus: NfcChipStatus = if (!isMissingNfcChip) {
                NfcChipStatus.OK
            } else {
                // The fallback check comes first, so a flow implementing both interfaces gets
                // NO_CHIP_WITH_CONTINUE.
                when (flow) {
                    is NFCWithVIZFallbackFlowInterface -> NfcChipStatus.NO_CHIP_WITH_CONTINUE
                    is NFCWithVIZBothSidesFlowInterface -> {
                        // Zero or more means the flow allows skipping the read; a negative value
                        // leaves plain NO_CHIP.
                        if (flow.allowSkipReadingAfterAttempts() >= 0) {
                            NfcChipStatus.NO_CHIP_WITH_SKIP_READING
                        } else {
                            NfcChipStatus.NO_CHIP
                        }
                    }

                    else -> NfcChipStatus.NO_CHIP
                }
            }
            // The failure is recorded for the VIZ scan screen, whatever status is shown to the
            // user.
            if (isMissingNfcChip) {
                failureRepository.updateFailure(FailureReason.NO_CHIP, Screen.VIZ_SCAN)
            }

            postUiState(currentUiState.copy(isLoading = false, storedVizResult = nfcChipStatus))
            // Forced, so Success shows at once whatever hint or progress was on screen.
            setScanState(ScanState.Success, force = true)
        }
    }

    fun cancelCaptureTimeout() {
        captureTimeoutJob?.cancel()
        captureTimeoutJob = null
    }

    fun continueToNextScreen() {
        // Loading covers the whole resolution. The method passes itself so the use case can call
        // it again.
        viewModelScope.launch {
            postUiState(currentUiState.copy(isLoading = true))
            // Null means no navigation, and only loading is cleared.
            val navigate = determineNextScreenAfterVIZScanUseCase.resolveNavigation(
                Screen.VIZ_SCAN,
                ::continueToNextScreen
            )
            postUiState(currentUiState.copy(isLoading = false))
            if (navigate != null) navigateTo(navigate)
        }
    }

    /**
     * Rounds to the nearest whole number, so 0.004 gives 0 and 0.005 gives 1.
     */
    private fun Float.toPercent() = (this * 100).roundToInt()

    private fun resolvePageType(captureConfiguration: PageCaptureConfiguration?): PageType {
        // A null or unmapped configuration uses the page the resolver expects next.
        return captureConfiguration.toPageType() ?: PageTypeResolver.resolveFirstPageType(
            readIDDataRepository.flow,
            readIDDataRepository.internalDocumentTypes,
            readIDDataRepository.lastPageType
        )
    }

    private fun buildAccessKeyAndInfo(
        mrzData: MRZData?,
        documentType: InternalDocumentType
    ): Pair<NFCAccessKey?, DocumentInfo?> {
        var mrzAccessKey: NFCAccessKey? = null
        var scannedDocumentInfo: DocumentInfo? = null

        // Only TD, CNIS and EDL data produce values. Any other MRZ type, or null, returns two
        // nulls.
        when (mrzData) {
            // Extract NFC keys and basic document and issuer info from MRZ
            is TDData -> {
                // Only these four document types get an ICAO chip key, but document info is built
                // for every TD result.
                if (documentType.supportsChipAccess()) {
                    mrzAccessKey = ICAONFCAccessKey(
                        mrzData.documentNumber,
                        mrzData.dateOfBirth,
                        mrzData.dateOfExpiry,
                        documentType.toDocumentType()
                    )
                }
                scannedDocumentInfo = DocumentInfo(
                    mrzData.documentCode,
                    mrzData.issuingCountry,
                    mrzData.dateOfBirth,
                    mrzData.dateOfExpiry
                )
            }

            is CNISData -> {
                // No chip key, and document info without an expiry date.
                scannedDocumentInfo = DocumentInfo(
                    mrzData.documentCode,
                    mrzData.issuingCountry,
                    mrzData.dateOfBirth,
                    null
                )
            }

            is EDLData -> {
                // EDLFraData gets no key; other EDL data uses its first MRZ line as the key.
                if (mrzData !is EDLFraData) {
                    mrzAccessKey = EDLNFCAccessKey(mrzData.lines[0])
                }
                // The first three characters and the fourth character of the discretionary data
                // become the document info fields.
                val discretionaryData = mrzData.discretionaryData
                val nonSchengenOrDeOfficial = discretionaryData.substring(0, 3)
                val complementaryCheckDigit = discretionaryData.substring(3, 4)
                scannedDocumentInfo = DocumentInfo(
                    mrzData.documentCode,
                    nonSchengenOrDeOfficial,
                    complementaryCheckDigit
                )
            }
        }

        // Either part can be null independently, so callers must check each one.
        return mrzAccessKey to scannedDocumentInfo
    }

    private fun InternalDocumentType.supportsChipAccess(): Boolean {
        // Plain equality against four enum entries.
        return this == InternalDocumentType.PASSPORT ||
                this == InternalDocumentType.IDENTITY_CARD_TD1 ||
                this == InternalDocumentType.IDENTITY_CARD_TD2 ||
                this == InternalDocumentType.IDENTITY_CARD
    }

    private fun extractMrzData(captureResult: nl.galtatia.ocr.vizcapture.api.CaptureResult): MRZData? {
        // A new factory is made for each call. canCreate is checked first, so unsupported MRZ text
        // gives null.
        captureResult.machineReadableZone?.let {
            val allDataFactory = AllDataFactory()
            if (allDataFactory.canCreate(it)) return allDataFactory.create(it)
        }
        return null
    }

    private fun mergeVizResult(
        captureResult: CaptureResult,
        pageIsFront: Boolean,
        mrzData: MRZData?,
        mrzAccessKey: NFCAccessKey?,
        documentInfo: DocumentInfo?,
        nfcInfo: NFCInfoRepository.NFCInfo
    ): VIZResult {
        // When a result exists, the new page replaces only its own side, and MRZ-derived fields
        // prefer the new values over the stored ones. Chip support and document NFC location
        // refresh only when this capture parsed an MRZ, while the device NFC location always comes
        // from the new info.
        val mergedVizResult = readIDDataRepository.getVIZResult()?.let {
            // Multiple VIZ captures merge into a single result
            VIZResult(
                session = readIDDataRepository.readIDSession,
                mrzData = mrzData ?: it.mrzData,
                frontCaptureResult = if (pageIsFront) captureResult else it.frontCaptureResult,
                backCaptureResult = if (pageIsFront) it.backCaptureResult else captureResult,
                nfcAccessKey = mrzAccessKey ?: it.nfcAccessKey,
                documentInfo = documentInfo ?: it.documentInfo,
                nfcChipSupport = if (mrzData != null) {
                    // Taken together with mrzData, so chip support always matches the MRZ it came
                    // from.
                    nfcInfo.nfcChipSupport
                } else {
                    it.nfcChipSupport
                },
                documentNFCLocation = if (mrzData != null) {
                    nfcInfo.docNfcReadInstruction.location.convertDocNFCLocation()
                } else {
                    it.documentNFCLocation
                },
                deviceNFCLocation = nfcInfo.deviceNFCLocation
            )
        } ?: run {
            // First capture: the page fills one side, and every field comes straight from this
            // capture and the NFC info.
            VIZResult(
                session = readIDDataRepository.readIDSession,
                mrzData = mrzData,
                frontCaptureResult = if (pageIsFront) captureResult else null,
                backCaptureResult = if (!pageIsFront) captureResult else null,
                nfcAccessKey = mrzAccessKey,
                documentInfo = documentInfo,
                nfcChipSupport = nfcInfo.nfcChipSupport,
                documentNFCLocation = nfcInfo.docNfcReadInstruction.location.convertDocNFCLocation(),
                deviceNFCLocation = nfcInfo.deviceNFCLocation
            )
        }

        readIDDataRepository.apply {
            // The flag is updated before setResult, from the merged result.
            hasBothVizPages = mergedVizResult.frontCaptureResult != null &&
                    mergedVizResult.backCaptureResult != null
            setResult(mergedVizResult)
        }

        return mergedVizResult
    }

    fun startHoldDocumentReminder(showOnce: Boolean = false) {
        stopDisplayingWhiteBackgroundMessage()

        // Runs on mainDispatcher because each step writes scan state.
        whiteBackgroundJob = viewModelScope.launch(mainDispatcher) {
            if (!isActive) return@launch
            // Waits the reminder delay before the first hint; any call that restarts the reminder
            // cancels this wait.
            delay(TIMEOUT_HOLD_DOCUMENT_REMINDER_MS)

            do {
                // Not forced, so the hint only appears when the screen is empty or the last change
                // is older than stateChangeIntervalMs.
                setScanState(
                    ScanState.QualityProblem(R.string.readid_avoid_white_background),
                    force = false
                )
                // The hint stays for one interval, then is cleared, again subject to the throttle.
                delay(stateChangeIntervalMs)
                setScanState(ScanState.Empty, force = false)

                // With showOnce the loop runs a single cycle; otherwise it repeats every reminder
                // delay until cancelled.
                if (showOnce || !isActive) break
                delay(TIMEOUT_HOLD_DOCUMENT_REMINDER_MS)
            } while (true)
        }
    }

    // Second pages on which VIZ must be captured

    private fun handleFallbackRequirement(flow: Flow?) {
        // Only fallback flows can require a second capture.
        if (flow !is NFCWithVIZFallbackFlowInterface) return

        // With no stored chip key, the chip can't be opened, so a fallback capture is needed.
        if (readIDDataRepository.nfcAccessKey == null) {
            readIDDataRepository.isFallbackRequired = true
            flow.trackReadIDEvent(VIZSecondCaptureReason("missing_mrz"))
            return
        }

        // Checked only when a key exists; a device without NFC also forces the fallback.
        if (!nfcInfoRepository.hasNfcAdapter()) {
            readIDDataRepository.isFallbackRequired = true
            flow.trackReadIDEvent(VIZSecondCaptureReason("no_nfc_support"))
        }
    }

    private fun shouldRetryCapture(
        flow: Flow?,
        captureResult: nl.galtatia.ocr.vizcapture.api.CaptureResult,
        pageConfiguration: PageCaptureConfiguration?,
        mrzData: MRZData?
    ): Boolean {
        // Return value true means go on with processing and false means capture again. A capture
        // without a page configuration always goes on.
        if (pageConfiguration == null) {
            readIDDataRepository.isQRCodeRequired = false
            return true
        }

        val isMissingPersonalNumber = isPersonalNumberMissing(
            flow,
            mrzData,
            captureResult.qRCodeResult
        )

        // When the personal number is present, no QR code is needed for later captures.
        if (!isMissingPersonalNumber) {
            readIDDataRepository.isQRCodeRequired = false
            return true
        }

        // Only the passport pages and the TD1 back are handled; every other page goes on even
        // without the number.
        return when (pageConfiguration.description) {
            PageCaptureConfiguration.PASSPORT_DATA_PAGE_FRONT.description -> {
                readIDDataRepository.isQRCodeRequired = true
                // The passport front goes on but asks for a QR code. The second-capture reason is
                // tracked only for flows that don't already read both sides.
                val readNewPassportData =
                    flow is VIZOnlyBothSidesFlowInterface || flow is NFCWithVIZBothSidesFlowInterface
                if (!readNewPassportData) {
                    flow.trackReadIDEvent(VIZSecondCaptureReason("personal_number_required"))
                }
                true
            }

            PageCaptureConfiguration.PASSPORT_DATA_PAGE_BACK.description,
            PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK.description -> {
                // The back page is retried twice. For example, attempts 1 and 2 revert the page
                // and capture again, while attempt 3 accepts the result without the number.
                captureAttempts++
                val eventMessage = "No personal number in attempt $captureAttempts/3."
                // Retrying reverts the stored page first so the new capture replaces it.
                if (captureAttempts < 3) {
                    LogUtils.d(TAG, "$eventMessage Retry VIZ capture.")
                    resetVIZDataUseCase.revertLastPage()
                    readIDDataRepository.isQRCodeRequired = true
                    false
                } else {
                    LogUtils.d(TAG, "$eventMessage Ignoring missing personal number.")
                    readIDDataRepository.isQRCodeRequired = false
                    true
                }
            }

            else -> {
                true
            }
        }
    }

    private fun isPersonalNumberMissing(
        flow: Flow?,
        mrzData: MRZData?,
        qrCodeResult: QRCodeResult?,
    ): Boolean {
        // With no MRZ in this capture, the one from the stored result is used.
        val mrzData = mrzData ?: readIDDataRepository.getVIZResult()?.mrzData

        // Every condition must hold. The flow requires the number, the MRZ is TD1 or TD3 with code
        // "I<", or the MRZ is TD3 with any other code outside the listed set. The issuing country
        // must be "NLD", the optional data must not already contain the number, and any QR value
        // must not supply it.
        return flow.requiresPersonalNumber &&
                (mrzData is TD1Data || mrzData is TD3Data) &&
                (mrzData as TDData).documentCode.let { documentCode ->
                    documentCode == "I<" ||
                            !documentCode.isPersonalNumberDocumentCode() && mrzData is TD3Data
                } &&
                mrzData.issuingCountry == "NLD" &&
                run {
                    // For TD3 the check digit is appended, so both formats can be tested with one
                    // pattern.
                    val optionalData = when (mrzData) {
                        is TD1Data -> mrzData.optionalData
                        else -> (mrzData as TD3Data).let { it.optionalData + it.optionalDataCheckDigit }
                    }
                    // Present means nine digits, then one or more '<', then one digit.
                    !Regex("^\\d{9}<+\\d$").matches(optionalData)
                } &&
                (qrCodeResult?.value?.let { qrValue ->
                    !Regex("^\\d{9}$").matches(qrValue)
                } ?: true)
    }

    private fun String.isPersonalNumberDocumentCode(): Boolean {
        // Exact match against five two-letter codes; any other length fails.
        return Regex("^(PD|PS|PO|PT|PR)$").matches(this)
    }

    /**
     * Posted in UiState.storedVizResult once a capture is processed. Only OK means a chip key was
     * found as the flow expects.
     */
    enum class NfcChipStatus {
        OK,
        NO_CHIP,
        NO_CHIP_WITH_CONTINUE,
        NO_CHIP_WITH_SKIP_READING
    }

    private fun postUiState(uiState: UiState) {
        // Uses setValue, so changes apply at once and callers must be on the main thread.
        mutableUiState.value = uiState
    }

    private fun setScanState(scanState: ScanState, force: Boolean = false) {
        val now = System.currentTimeMillis()
        // Forced changes skip the throttle but still update the timestamp, so they delay the next
        // non-forced change.
        if (force || shouldUpdateScanState(scanState, now)) {
            lastScanStateChangeTime = now
            mutableScanState.value = scanState
        }
    }

    private fun shouldUpdateScanState(scanState: ScanState, now: Long): Boolean {
        val lastChange = lastScanStateChangeTime
        val currentState = mutableScanState.value
        // An equal state is never written again; this also keeps the timestamp from resetting.
        val isDifferent = scanState != currentState
        // A new state is allowed when the screen is empty, when no change is recorded, or when the
        // last change is at least stateChangeIntervalMs old. For example, with an interval of 2000
        // and the last change at 10000, a change at 12000 passes.
        val canBeChanged = currentState is ScanState.Empty ||
                lastChange == null ||
                lastChange <= now - stateChangeIntervalMs
        return isDifferent && canBeChanged
    }
}
