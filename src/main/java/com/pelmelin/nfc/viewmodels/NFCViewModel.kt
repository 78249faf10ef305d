package com.pelmelin.nfc.viewmodels

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.lifecycle.viewModelScope
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.NFCReadProcessFinished
import com.pelmelin.core.events.ReadIDEvent
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.repositories.FailureRepository
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.NFCInfoRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.repositories.SessionRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.NFCChipSupport
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.core.utils.SessionError
import com.pelmelin.core.viewmodels.NavigableViewModel
import com.pelmelin.nfc.model.NfcSessionState
import com.pelmelin.nfc.usecases.ImageLoader
import com.pelmelin.nfc.usecases.MrtdReadUseCase
import com.pelmelin.nfc.usecases.ReadDocumentUseCase
import com.pelmelin.nfc.utils.getNfcResult
import com.pelmelin.nfc.utils.shouldShowNfcResultSection
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfcjmrtd.MRTDReadRequest

/**
 * State of the chip-reading screen: the instruction animation, the read itself (from the read
 * request through the tag, progress and the reader's verdict), its errors, and what follows a
 * read: the session commit, the chip images and the result.
 */
internal class NFCViewModel(
    val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    val failureRepository: FailureRepository = ServiceLocator.failureRepository,
    val nfcInfoRepository: NFCInfoRepository = ServiceLocator.nfcInfoRepository,
    private val sessionRepository: SessionRepository = ServiceLocator.sessionRepository,
    private val instructionsRepository: InstructionsRepository = ServiceLocator.instructionsRepository,
    private val fragmentClassRepository: FragmentClassRepository = ServiceLocator.fragmentClassRepository,
    private val mrtdReadUseCase: MrtdReadUseCase = MrtdReadUseCase(ServiceLocator.applicationContext),
    val readNFCDocumentUseCase: ReadDocumentUseCase = ReadDocumentUseCase(),
    val downloadImagesUseCase: ImageLoader = ImageLoader(),
) : NavigableViewModel() {

    data class Content(val displayedChild: Int = 0)

    data class UiState(
        val content: Content = Content(),
        val processState: ProcessState = ProcessState.Waiting(),
        val helpTextRes: Int = R.string.readid_nfc_help_button_first_attempt,
        val shouldShowProgressBar: Boolean = false,
        /** True until the user asked to start reading; the start button is then secondary. */
        val initialState: Boolean = true,
        val backToAnimation: Boolean = false,
        /** A chip-support warning still to be shown. */
        val progressTextError: ChipSupportError? = null,
        /** A read request still to be handed to the chip reader with the activity. */
        val readingError: MRTDReadRequest? = null,
        /** A read error still to be shown as a dialog. */
        val dialogError: NfcReadError? = null,
        /** The session is being committed after leaving the read. */
        val isFinished: Boolean = false,
    )

    sealed class ProcessState {
        data class Waiting(
            val showError: Boolean = false,
            val titleRes: Int = R.string.readid_waiting_for_chip,
            val helpVisible: Boolean = false,
            val skipVisible: Boolean = false,
        ) : ProcessState()

        /** A progress of -1 shows an indeterminate bar. */
        data class Reading(val progress: Int, val textId: Int) : ProcessState() {
            val titleRes: Int get() = R.string.readid_nfc_reading_in_progress
            val statusRes: Int get() = textId
        }

        data class Error(val restartReading: Boolean) : ProcessState()

        data object Success : ProcessState()
    }

    sealed class NfcReadError {
        data object WrongDocumentType : NfcReadError()
        data class ReadFailure(val canSkip: Boolean) : NfcReadError()
        data class ReadFailureWithSkip(val showTips: Boolean, val canSkip: Boolean) : NfcReadError()
    }

    sealed class ChipSupportError(val canSkip: Boolean) {
        class NoChipError(canSkip: Boolean) : ChipSupportError(canSkip)
        class NotSupportedError(canSkip: Boolean) : ChipSupportError(canSkip)
    }

    internal val uiStateFlow = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = uiStateFlow.asStateFlow()

    private val animationDataFlow = MutableStateFlow<NFCAnimationViewData?>(null)
    val animationData: StateFlow<NFCAnimationViewData?> = animationDataFlow.asStateFlow()

    private val flow: Flow? get() = readIDDataRepository.flow

    val uiResources: UIResources get() = flow?.uiResources ?: UIResources()

    val isScreenshotAllowed: Boolean get() = flow?.shouldAllowScreenshots() ?: false

    val isHelpEnabled: Boolean get() = (flow as? NFCFlowInterface)?.shouldShowInstructionCarousel() == true

    /** Help, skip and start sit in the instruction animation when it is shown first. */
    val showButtonsInAnimation: Boolean = flow?.let {
        instructionsRepository.shouldShowNfcInstructions(it, readIDDataRepository.internalDocumentType)
    } ?: false

    /** Skipping is offered once the flow's number of failed attempts is reached. */
    val isSkipReadingEnabled: Boolean
        get() {
            val allowAfter = (flow as? NFCFlowInterface)?.allowSkipReadingAfterAttempts() ?: -1
            return allowAfter >= 0 && attemptCount >= allowAfter
        }

    var isTagFound = false
        private set

    private var attemptCount = 0
    private var tryAnyway = false
    private var requestedOrientation: Int? = null
    private var orientation: Int? = null
    private var readJob: Job? = null
    private var messageJob: Job? = null

    init {
        if (!showButtonsInAnimation) {
            uiStateFlow.value = uiStateFlow.value.copy(content = Content(1))
        }
        loadAnimationData()
    }

    internal fun updateUiState(update: (UiState) -> UiState) {
        uiStateFlow.value = update(uiStateFlow.value)
    }

    internal fun navigate(request: NavigationRequest) = navigateTo(request)

    /** The number of read attempts so far, reported with a failure. */
    internal fun chooseFallback(): Int = attemptCount

    internal fun trackEvent(flow: Flow, event: ReadIDEvent) {
        flow.readIDTracker?.trackEvent(event)
    }

    private fun loadAnimationData() {
        val flow = flow ?: return
        val session = readIDDataRepository.readIDSession ?: return
        viewModelScope.launch {
            val deviceNFCLocation = with(DeviceNfcLocationFetcher) { this@NFCViewModel(session) }
            val docNfcReadInstruction = with(DocNfcReadInstructionFetcher) { this@NFCViewModel(session) }
            animationDataFlow.value = NFCAnimationViewData(
                uiResources = flow.uiResources,
                playCount = flow.instructionsPlayCount,
                internalDocumentType = readIDDataRepository.internalDocumentType,
                deviceNFCLocation = deviceNFCLocation,
                docNfcReadInstruction = docNfcReadInstruction,
                showHelpButton = isHelpEnabled,
                useVideoAnimations = readIDDataRepository.useVideoAnimations(),
            )
        }
    }

    /**
     * Prepares a read: checks that the document has a supported chip (unless the user chose to
     * try anyway), then builds the read request for the chip reader.
     */
    fun startReading() {
        if (readJob?.isActive == true || uiStateFlow.value.processState is ProcessState.Success) return
        val flow = flow
        val session = readIDDataRepository.readIDSession
        val key = readIDDataRepository.nfcAccessKey
        if (flow == null || session == null || key == null) {
            navigate(NavigationRequest.CancelWithFailure(FailureReason.SESSION_EXPIRED))
            return
        }
        val documentInfo = readIDDataRepository.documentInfo
        viewModelScope.launch {
            if (!tryAnyway) {
                val chipError = when (nfcInfoRepository.getChipSupport(session, documentInfo)) {
                    NFCChipSupport.NO_NFC_CHIP -> ChipSupportError.NoChipError(isSkipReadingEnabled)
                    NFCChipSupport.UNSUPPORTED -> ChipSupportError.NotSupportedError(isSkipReadingEnabled)
                    else -> null
                }
                if (chipError != null) {
                    updateUiState { it.copy(progressTextError = chipError) }
                    return@launch
                }
            }
            try {
                val request = mrtdReadUseCase.readDocument(session, flow, key, documentInfo)
                updateUiState { it.copy(readingError = request) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                navigate(NavigationRequest.ErrorOnSession(SessionError.RETRIEVE, e, ::startReading, attemptCount))
            }
        }
    }

    /** Hands [request] to the chip reader; its events arrive in [onNfcEvent]. */
    fun startRead(activity: Activity, request: MRTDReadRequest) {
        val flow = flow ?: return
        val session = readIDDataRepository.readIDSession ?: return
        readJob?.cancel()
        readJob = viewModelScope.launch {
            readNFCDocumentUseCase.readFlow(activity, request).collect(ResultCollector(this@NFCViewModel, flow, session))
        }
    }

    fun stopReading() {
        readJob?.cancel()
        readJob = null
        stopProgressUpdates()
    }

    suspend fun onNfcEvent(event: NfcSessionState, flow: Flow, session: ReadIDSession) {
        when (event) {
            is NfcSessionState.TagFound -> {
                isTagFound = true
                updateUiState {
                    it.copy(
                        content = Content(1),
                        processState = ProcessState.Reading(0, R.string.readid_accessing_nfc_chip),
                        dialogError = null,
                    )
                }
                messageJob?.cancel()
                messageJob = viewModelScope.launch { runAccessingMessageLoop(Ref.IntRef()) }
            }
            is NfcSessionState.ProgressEvent -> {
                stopProgressUpdates()
                updateUiState { it.copy(processState = ProcessState.Reading(event.progress, R.string.readid_hold_still)) }
            }
            is NfcSessionState.VerificationStart ->
                updateUiState { it.copy(processState = ProcessState.Reading(-1, R.string.readid_hold_still)) }
            is NfcSessionState.ResumeEvent -> Unit
            is NfcSessionState.ReaderStatusEvent -> {
                stopProgressUpdates()
                if (event.stopped) {
                    trackEvent(flow, NFCReadProcessFinished("succeeded"))
                    handleSuccessfulRead()
                } else {
                    onReadFailed(flow, event.reasonCode)
                }
            }
        }
    }

    private fun onReadFailed(flow: Flow, reasonCode: ReaderStatus.ReasonCode?) {
        attemptCount++
        isTagFound = false
        val error: NfcReadError? = when (reasonCode) {
            ReaderStatus.ReasonCode.ACCESS_DENIED -> {
                trackEvent(flow, NFCReadProcessFinished("failed", "nfc_access_control_error"))
                failureRepository.updateFailure(FailureReason.NFC_ACCESS_CONTROL_ERROR, Screen.NFC_READ, attemptCount)
                readIDDataRepository.increaseAccessControlErrorCount()
                NfcReadError.ReadFailure(isSkipReadingEnabled)
            }
            ReaderStatus.ReasonCode.COULD_NOT_SELECT_AID -> {
                trackEvent(flow, NFCReadProcessFinished("failed", "wrong_document_type"))
                failureRepository.updateFailure(FailureReason.WRONG_DOCUMENT_TYPE, Screen.NFC_READ, attemptCount)
                NfcReadError.WrongDocumentType
            }
            else -> {
                trackEvent(flow, NFCReadProcessFinished("failed", "nfc_error"))
                failureRepository.updateFailure(FailureReason.NFC_ERROR, Screen.NFC_READ, attemptCount)
                if (isSkipReadingEnabled) NfcReadError.ReadFailureWithSkip(isHelpEnabled, true) else null
            }
        }
        updateUiState {
            it.copy(
                helpTextRes = R.string.readid_nfc_help_button,
                processState = if (error == null) ProcessState.Error(restartReading = true) else ProcessState.Waiting(showError = true),
                dialogError = error,
            )
        }
    }

    /** The chip was read: commit the session, fetch the chip images and store the result. */
    fun handleSuccessfulRead() {
        val flow = flow ?: return
        instructionsRepository.markNfcInstructionsUnderstood(readIDDataRepository.internalDocumentType)
        viewModelScope.launch {
            if (awaitSessionCommit(flow, HandleSuccessfulReadRef(this@NFCViewModel))) {
                downloadImagesAndStoreResult()
            }
        }
    }

    fun downloadImagesAndStoreResult() {
        val flow = flow ?: return
        val session = readIDDataRepository.readIDSession ?: return
        viewModelScope.launch { downloadImagesContinuation(flow, session) }
    }

    /**
     * Commits the session when the flow allows it; a failed commit is shown as a session error
     * whose retry runs [onRetry]. Returns whether the flow may go on.
     */
    internal suspend fun awaitSessionCommit(flow: Flow, onRetry: () -> Unit): Boolean {
        updateUiState { it.copy(shouldShowProgressBar = true) }
        return try {
            readIDDataRepository.readIDSession = sessionRepository.commitSession(readIDDataRepository.readIDSession, flow)
            true
        } catch (e: Exception) {
            navigate(NavigationRequest.ErrorOnSession(SessionError.COMMIT, e, onRetry, attemptCount))
            false
        } finally {
            updateUiState { it.copy(shouldShowProgressBar = false) }
        }
    }

    /** Leaving the read without a chip result: commit what the flow allows, then finish or cancel. */
    internal fun publishFlow(flow: Flow) {
        viewModelScope.launch { finishReadContinuation(flow) }
    }

    fun onReadSuccessShown() {
        val flow = flow
        val session = readIDDataRepository.readIDSession
        val resultClass = if (shouldShowNfcResultSection(flow, session, readIDDataRepository.getNfcResult())) {
            fragmentClassRepository.getFragmentClass(ReflectionUtils.NFC.NFC_RESULT)
        } else {
            null
        }
        navigate(NavigationRequest.NextToFragment(resultClass ?: Finish::class.java))
    }

    fun skipReading() {
        stopReading()
        flow?.let { publishFlow(it) }
    }

    fun cancel() {
        stopReading()
        navigate(NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED, true, attemptCount))
    }

    fun onBackButtonPressed() {
        if (showButtonsInAnimation && uiStateFlow.value.content.displayedChild == 1) {
            setReadingContentVisible(false)
        } else {
            cancel()
        }
    }

    fun onStartReadingClicked() {
        updateUiState { it.copy(initialState = false) }
        if (showButtonsInAnimation) {
            setReadingContentVisible(true)
        }
    }

    fun setReadingContentVisible(visible: Boolean) {
        updateUiState { it.copy(content = Content(if (visible) 1 else 0), backToAnimation = !visible && it.backToAnimation) }
    }

    /** A wrong document type goes back to the document selection when the flow has one. */
    fun onWrongDocumentConfirmed() {
        val selection = fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.DOCUMENT_SELECTION)
        if (flow is com.pelmelin.core.flows.base.VIZFlowInterface && selection != null) {
            readIDDataRepository.resetData(true, false)
            navigate(NavigationRequest.BackToFragment(selection, attemptCount))
        } else {
            navigate(NavigationRequest.CancelWithFailure(FailureReason.WRONG_DOCUMENT_TYPE, true, attemptCount))
        }
    }

    /** After an access-control error the MRZ is scanned again when the flow captures it. */
    fun repeatScan() {
        val scan = fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ)
        if (flow is com.pelmelin.core.flows.base.VIZFlowInterface && scan != null) {
            readIDDataRepository.resetData(true, false)
            navigate(NavigationRequest.BackToFragment(scan, attemptCount))
        } else {
            navigate(NavigationRequest.CancelWithFailure(FailureReason.NFC_ACCESS_CONTROL_ERROR, true, attemptCount))
        }
    }

    fun resetProcessState() {
        updateUiState {
            it.copy(
                processState = ProcessState.Waiting(
                    helpVisible = isHelpEnabled && !showButtonsInAnimation,
                    skipVisible = isSkipReadingEnabled,
                ),
            )
        }
    }

    fun restoreState(displayedChild: Int, backToAnimation: Boolean) {
        updateUiState { it.copy(content = Content(displayedChild), backToAnimation = backToAnimation) }
    }

    fun setRequestedOrientation(requestedOrientation: Int?) {
        this.requestedOrientation = requestedOrientation
    }

    fun updateConfiguration(configuration: Configuration) {
        orientation = configuration.orientation
    }

    /** Called by the [DeviceOrientationListener] with the sensor's degrees. */
    fun trackOrientation(context: Context, orientation: Int) {
        this.orientation = orientation
    }

    fun setTryAnyway(tryAnyway: Boolean) {
        this.tryAnyway = tryAnyway
    }

    fun onScreenStopped() {
        stopProgressUpdates()
    }

    fun onDialogErrorShown() = updateUiState { it.copy(dialogError = null) }

    fun onProgressTextErrorShown() = updateUiState { it.copy(progressTextError = null) }

    fun onReadingErrorShown() = updateUiState { it.copy(readingError = null) }

    /** Progress shown while the chip is being accessed: up to 19 %, before the data groups start. */
    internal fun calculateProgress(seconds: Int): Int = minOf(seconds * 2, 19)

    /** After a few seconds of accessing the chip the user is asked to hold still. */
    internal fun nextProgressText(seconds: Int, currentTextId: Int): Int =
        if (seconds >= 3) R.string.readid_accessing_nfc_chip_hold_still else currentTextId

    internal fun stopProgressUpdates() {
        messageJob?.cancel()
        messageJob = null
    }

    override fun onCleared() {
        stopReading()
        super.onCleared()
    }
}
