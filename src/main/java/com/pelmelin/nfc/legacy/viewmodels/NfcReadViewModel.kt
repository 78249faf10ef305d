package com.pelmelin.nfc.legacy.viewmodels

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.OrientationEventListener
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.NFCAnimationFinished
import com.pelmelin.core.events.NFCProcessFinished
import com.pelmelin.core.events.NFCReadProcessFinished
import com.pelmelin.core.events.ReadIDEvent
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.repositories.FailureRepository
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.LoggingRepository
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
import com.pelmelin.nfc.results.NFCResult
import com.pelmelin.nfc.usecases.ImageLoader
import com.pelmelin.nfc.usecases.MrtdReadUseCase
import com.pelmelin.nfc.usecases.ReadDocumentUseCase
import com.pelmelin.nfc.utils.getNfcResult
import com.pelmelin.nfc.utils.shouldShowNfcResultSection
import com.pelmelin.nfc.viewmodels.NFCAnimationViewData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.galtatia.analytics.models.DeviceOrientation
import nl.galtatia.analytics.utils.ReadIDOrientationHelper
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfcjmrtd.MRTDReadRequest

/**
 * State of the older chip-reading screen: the instruction animation, then the read (the read
 * request, the tag, the progress and the reader's verdict), its errors, and what follows a read:
 * the session commit, the chip images and the result. The read, the commit and the images go
 * through the same use cases and repositories as the redesigned screen's view model.
 */
internal class NFCViewModel(
    private val dataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val failureRepository: FailureRepository = ServiceLocator.failureRepository,
    private val nfcInfoRepository: NFCInfoRepository = ServiceLocator.nfcInfoRepository,
    private val sessionRepository: SessionRepository = ServiceLocator.sessionRepository,
    private val instructionsRepository: InstructionsRepository = ServiceLocator.instructionsRepository,
    private val fragmentClassRepository: FragmentClassRepository = ServiceLocator.fragmentClassRepository,
    private val loggingRepository: LoggingRepository = ServiceLocator.loggingRepository,
    private val mrtdReadUseCase: MrtdReadUseCase = MrtdReadUseCase(ServiceLocator.applicationContext),
    private val readDocumentUseCase: ReadDocumentUseCase = ReadDocumentUseCase(),
    private val downloadImagesUseCase: ImageLoader = ImageLoader(),
) : NavigableViewModel() {

    /** The two children of the screen, by their index in its view switcher. */
    enum class NfcScreen(val index: Int) { ANIMATION(0), READ(1) }

    data class UiState(
        val nfcScreen: NfcScreen = NfcScreen.ANIMATION,
        val processState: ProcessState = ProcessState.WaitingState(R.string.readid_nfc_instruction),
        /** The session is being committed. */
        val loading: Boolean = false,
        /** A chip-support warning still to be shown. */
        val chipSupportError: ChipSupportError? = null,
        /** A read request still to be handed to the chip reader with the activity. */
        val readRequest: MRTDReadRequest? = null,
        /** A read error still to be shown as a dialog. */
        val nfcReadError: NfcReadError? = null,
    )

    sealed class ProcessState {
        data class WaitingState(
            val textResId: Int,
            val showCarousel: Boolean = false,
            val allowSkip: Boolean = false,
        ) : ProcessState()

        /** A progress of -1 shows an indeterminate bar; [progressText] is shown under it unless 0. */
        data class ReadingState(val progressPercentage: Int, val textResId: Int, val progressText: Int = 0) : ProcessState()

        data class ErrorState(val allowSkipReading: Boolean, val restartReading: Boolean) : ProcessState()

        data object SuccessState : ProcessState()
    }

    sealed class NfcReadError {
        data object WrongDocumentType : NfcReadError()

        /** Access control failed: the document data may be wrong. */
        data class SkippableError(val allowSkip: Boolean) : NfcReadError()

        /** The read broke off; the tips may help. */
        data class CarouselError(val showCarousel: Boolean, val allowSkip: Boolean) : NfcReadError()
    }

    sealed class ChipSupportError(val skipAllowed: Boolean) {
        class NoChip(skipAllowed: Boolean) : ChipSupportError(skipAllowed)
        class NotSupported(skipAllowed: Boolean) : ChipSupportError(skipAllowed)
    }

    /** What the orientation sensor last reported: a [DeviceOrientation] ordinal, -1 before any. */
    private data class ReaderParameters(val orientation: Int)

    private val flow: Flow? get() = dataRepository.flow

    val uiResources: UIResources get() = flow?.uiResources ?: UIResources()

    /** The instruction animation comes first until a chip of this document type was read. */
    private val uiStateData = MutableLiveData(
        UiState(
            nfcScreen = if (flow?.let { instructionsRepository.shouldShowNfcInstructions(it, dataRepository.internalDocumentType) } == true) {
                NfcScreen.ANIMATION
            } else {
                NfcScreen.READ
            },
        ),
    )
    val uiState: LiveData<UiState> = uiStateData

    /** The waiting screen shows the instruction carousel (the tips). */
    val isShowInstructions: Boolean
        get() = (uiStateData.value?.processState as? ProcessState.WaitingState)?.showCarousel == true

    private val instructionLiveData = MutableLiveData<NFCAnimationViewData?>()
    val instructionData: LiveData<NFCAnimationViewData?> = instructionLiveData

    var isTagFound = false
        private set

    /** A read is under way (from its request to its end); a start meanwhile does nothing. */
    var isReadStarted = false

    private val isCarouselEnabled: Boolean
        get() = (flow as? NFCFlowInterface)?.shouldShowInstructionCarousel() == true

    /** Skipping is offered once the flow's number of failed attempts is reached. */
    private val isSkipReadingEnabled: Boolean
        get() {
            val allowAfter = (flow as? NFCFlowInterface)?.allowSkipReadingAfterAttempts() ?: -1
            return allowAfter >= 0 && attemptCount >= allowAfter
        }

    private var attemptCount = 0
    private var chipSupportDialogDismissed = false
    private var readJob: Job? = null
    private var retryJob: Job? = null
    private var nfcPassportReaderParameters = ReaderParameters(orientation = -1)
    private var nfcInstructionText: String? = null
    private val context: Context = ServiceLocator.applicationContext
    private val orientationListener = NfcOrientationListener(context, this)

    init {
        orientationListener.enable()
        loadInstructionData()
    }

    class NfcOrientationListener(private val context: Context, private val viewModel: NFCViewModel) :
        OrientationEventListener(context) {

        override fun onOrientationChanged(orientation: Int) {
            viewModel.updateOrientation(context, orientation)
        }
    }

    private fun updateOrientation(context: Context, orientation: Int) {
        val newOrientation = ReadIDOrientationHelper.getPhysicalDeviceOrientation(context, orientation)
        // Before the first reading the orientation is -1, which no ordinal equals, so the first
        // reading always differs and gets stored; repeated readings of the same orientation change
        // nothing.
        if (newOrientation.ordinal != nfcPassportReaderParameters.orientation) {
            nfcPassportReaderParameters =
                nfcPassportReaderParameters.copy(orientation = newOrientation.ordinal)
            // The instruction text follows the process state: the plain instruction while waiting,
            // the hold-still text at any other time.
            val instructionTextResId =
                if (uiStateData.value?.processState is ProcessState.WaitingState) R.string.readid_nfc_instruction else R.string.readid_accessing_nfc_chip_hold_still
            nfcInstructionText = context.resources.getString(instructionTextResId)
        }
    }

    suspend fun readResult(flow: Flow, session: ReadIDSession) {
        val images = if ((flow is NFCFlowInterface) && flow.shouldReadImages()) {
            try {
                downloadImagesUseCase.loadImages(session)
            } catch (error: Exception) {
                navigate(
                    NavigationRequest.ErrorOnSession(
                        sessionError = SessionError.DOWNLOAD_IMAGES,
                        exception = error,
                        retryCallback = ::downloadImagesAndStoreResult,
                        nfcAttempts = attemptCount
                    )
                )
                // Returning here leaves the result and the Success state untouched; the error
                // request carries downloadImagesAndStoreResult as its retry action instead.
                return
            }
        } else {
            // Flows that read no images still store a result, with both face and signature null.
            ImageLoader.ImagePair(null, null)
        }
        dataRepository.setResult(NFCResult(session, images.face, images.signature))
        updateUiState { it.copy(processState = ProcessState.SuccessState) }
    }

    fun cancelFlow(flow: Flow) {
        viewModelScope.launch {
            // A VIZ fallback flow is not recorded as a user cancellation, because cancelling it
            // continues to the Finish screen.
            if (flow !is NFCWithVIZFallbackFlowInterface) {
                failureRepository.updateFailure(FailureReason.USER_CANCELLED, Screen.NFC_READ, attemptCount, true)
            }
            val shouldCommitSession = (flow as? NFCWithVIZFlowInterface)?.shouldCommitSessionWithoutNFC() == true
            if (shouldCommitSession || flow is NFCWithVIZFallbackFlowInterface) {
                updateUiState { it.copy(loading = true) }
                // loading stays true only while the commit runs; on a failed commit the
                // coroutine ends before the finished event and any navigation.
                val committed = commitSessionSuspend(flow) { stopFlow(flow) }
                updateUiState { it.copy(loading = false) }
                if (!committed) return@launch
            }

            // The finished event is tracked only after a required commit has succeeded, or
            // straight away when no commit is needed.
            trackEvent(flow, NFCProcessFinished())

            if (flow is NFCWithVIZFallbackFlowInterface) {
                navigate(NavigationRequest.NextToFragment(fragmentClass = Finish::class.java))
            } else {
                navigate(
                    NavigationRequest.CancelWithFailure(
                        reason = FailureReason.USER_CANCELLED,
                        clearData = false,
                        nfcAttempts = attemptCount
                    )
                )
            }
        }
    }

    private fun stopFlow(flow: Flow) {
        cancelFlow(flow)
    }

    suspend fun fetchDeviceLocation(session: ReadIDSession) =
        nfcInfoRepository.getDeviceNFCLocation(session)

    suspend fun fetchReadInstruction(session: ReadIDSession) =
        nfcInfoRepository.getDocNfcReadInstruction(session, dataRepository.documentInfo)

    // Refreshes the reading progress every second while the chip is being accessed.
    suspend fun pollNfcProgress() {
        var instructionsPlayCount = 0
        // The first delay means the first update comes one second after polling starts, with a
        // count of 1.
        delay(1000)
        while (true) {
            // The count keeps rising every second, including seconds outside the accessing states,
            // so a later progress and text depend on total time polled.
            instructionsPlayCount += 1
            val currentState = uiStateData.value?.processState
            // Progress is refreshed only while one of the two accessing-chip texts is shown; in
            // any other state the retry job is cancelled, and polling still carries on until the
            // coroutine is cancelled.
            if (currentState is ProcessState.ReadingState &&
                (currentState.textResId == R.string.readid_accessing_nfc_chip ||
                        currentState.textResId == R.string.readid_accessing_nfc_chip_hold_still)
            ) {
                // uiState is replaced on the main dispatcher, the same one SessionResultCollector
                // uses to handle results.
                withContext(Dispatchers.Main) {
                    updateProgress(currentState, instructionsPlayCount)
                }
            } else {
                cancelRetryJob()
            }
            delay(1000)
        }
    }

    suspend fun updateProgress(state: ProcessState.ReadingState, instructionsPlayCount: Int) {
        updateUiState {
            it.copy(
                processState = ProcessState.ReadingState(
                    progressPercentage = calculateRetryDelay(instructionsPlayCount),
                    textResId = mapInstructionTextId(instructionsPlayCount, state.textResId)
                )
            )
        }
    }

    private suspend fun updateState() {
        updateUiState {
            it.copy(
                processState = createWaitingState()
            )
        }
    }

    private fun updateUiState(update: (UiState) -> UiState) {
        uiStateData.value = update(uiStateData.value ?: UiState())
    }

    private fun navigate(request: NavigationRequest) = navigateTo(request)

    private fun trackEvent(flow: Flow, event: ReadIDEvent) {
        flow.readIDTracker?.trackEvent(event)
    }

    private fun loadInstructionData() {
        val flow = flow ?: return
        val session = dataRepository.readIDSession ?: return
        viewModelScope.launch {
            instructionLiveData.value = NFCAnimationViewData(
                uiResources = flow.uiResources,
                playCount = flow.instructionsPlayCount,
                internalDocumentType = dataRepository.internalDocumentType,
                deviceNFCLocation = fetchDeviceLocation(session),
                docNfcReadInstruction = fetchReadInstruction(session),
                showHelpButton = isCarouselEnabled,
                useVideoAnimations = dataRepository.useVideoAnimations(),
            )
        }
    }

    fun setNfcScreenIndex(index: Int) {
        updateUiState { state -> state.copy(nfcScreen = NfcScreen.entries.first { it.index == index }) }
    }

    /** The instruction animation ended by itself ([automatic]) or by its button: reading follows. */
    fun onAnimationFinished(automatic: Boolean) {
        val method = if (automatic) ReadIDEvent.VALUE_ANIMATION_METHOD_AUTO else ReadIDEvent.VALUE_ANIMATION_METHOD_BUTTON
        flow?.let { trackEvent(it, NFCAnimationFinished(ReadIDEvent.VALUE_RESULT_SUCCEEDED, method)) }
        setNfcScreenIndex(NfcScreen.READ.index)
    }

    fun onBackPressed() = onUserCancel()

    fun onUserCancel() {
        cancelTimeoutJob()
        navigate(NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED, true, attemptCount))
    }

    /** Leaving without a chip result (skip): the flow decides whether to commit and go on. */
    fun onReadFinished() {
        cancelTimeoutJob()
        flow?.let { cancelFlow(it) }
    }

    /**
     * Prepares a read: checks that the document has a supported chip (unless the user chose to
     * try anyway), then builds the read request for the chip reader.
     */
    fun startReadLoop() {
        if (isReadStarted || uiStateData.value?.processState is ProcessState.SuccessState) return
        val flow = flow
        val session = dataRepository.readIDSession
        val key = dataRepository.nfcAccessKey
        if (flow == null || session == null || key == null) {
            navigate(NavigationRequest.CancelWithFailure(FailureReason.SESSION_EXPIRED))
            return
        }
        isReadStarted = true
        val documentInfo = dataRepository.documentInfo
        readJob = viewModelScope.launch {
            if (!chipSupportDialogDismissed) {
                val chipError = when (nfcInfoRepository.getChipSupport(session, documentInfo)) {
                    NFCChipSupport.NO_NFC_CHIP -> ChipSupportError.NoChip(isSkipReadingEnabled)
                    NFCChipSupport.UNSUPPORTED -> ChipSupportError.NotSupported(isSkipReadingEnabled)
                    else -> null
                }
                if (chipError != null) {
                    isReadStarted = false
                    updateUiState { it.copy(chipSupportError = chipError) }
                    return@launch
                }
            }
            updateState()
            try {
                val request = mrtdReadUseCase.readDocument(session, flow, key, documentInfo)
                updateUiState { it.copy(readRequest = request) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                isReadStarted = false
                navigate(NavigationRequest.ErrorOnSession(SessionError.RETRIEVE, e, ::startReadLoop, attemptCount))
            }
        }
    }

    /** Hands [request] to the chip reader; its events arrive in [handleReadResult]. */
    fun startRead(activity: Activity, request: MRTDReadRequest) {
        val flow = flow ?: return
        val session = dataRepository.readIDSession ?: return
        readJob = viewModelScope.launch {
            readDocumentUseCase.readFlow(activity, request).collect(SessionResultCollector(flow, session))
        }
    }

    /** Stops the read under way and its progress updates; the next start begins a new read. */
    fun cancelTimeoutJob() {
        readJob?.cancel()
        readJob = null
        cancelRetryJob()
        isReadStarted = false
    }

    private fun cancelRetryJob() {
        retryJob?.cancel()
        retryJob = null
    }

    private fun handleReadResult(event: NfcSessionState, flow: Flow, session: ReadIDSession) {
        when (event) {
            is NfcSessionState.TagFound -> {
                isTagFound = true
                updateUiState {
                    it.copy(
                        nfcScreen = NfcScreen.READ,
                        processState = ProcessState.ReadingState(0, R.string.readid_accessing_nfc_chip),
                        nfcReadError = null,
                    )
                }
                cancelRetryJob()
                retryJob = viewModelScope.launch { pollNfcProgress() }
            }
            is NfcSessionState.ProgressEvent -> {
                cancelRetryJob()
                updateUiState { it.copy(processState = ProcessState.ReadingState(event.progress, R.string.readid_hold_still)) }
            }
            is NfcSessionState.VerificationStart ->
                updateUiState { it.copy(processState = ProcessState.ReadingState(-1, R.string.readid_hold_still)) }
            is NfcSessionState.ResumeEvent -> Unit
            is NfcSessionState.ReaderStatusEvent -> {
                cancelRetryJob()
                if (event.stopped) {
                    trackEvent(flow, NFCReadProcessFinished(ReadIDEvent.VALUE_RESULT_SUCCEEDED))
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
        isReadStarted = false
        val failed = ReadIDEvent.VALUE_RESULT_FAILED
        val error: NfcReadError? = when (reasonCode) {
            ReaderStatus.ReasonCode.ACCESS_DENIED -> {
                trackEvent(flow, NFCReadProcessFinished(failed, ReadIDEvent.VALUE_NFC_REASON_NFC_ACCESS_CONTROL_ERROR))
                failureRepository.updateFailure(FailureReason.NFC_ACCESS_CONTROL_ERROR, Screen.NFC_READ, attemptCount)
                dataRepository.increaseAccessControlErrorCount()
                NfcReadError.SkippableError(isSkipReadingEnabled)
            }
            ReaderStatus.ReasonCode.COULD_NOT_SELECT_AID -> {
                trackEvent(flow, NFCReadProcessFinished(failed, ReadIDEvent.VALUE_NFC_REASON_WRONG_DOCUMENT_TYPE))
                failureRepository.updateFailure(FailureReason.WRONG_DOCUMENT_TYPE, Screen.NFC_READ, attemptCount)
                NfcReadError.WrongDocumentType
            }
            else -> {
                trackEvent(flow, NFCReadProcessFinished(failed, ReadIDEvent.VALUE_NFC_REASON_NFC_ERROR))
                failureRepository.updateFailure(FailureReason.NFC_ERROR, Screen.NFC_READ, attemptCount)
                if (isSkipReadingEnabled) NfcReadError.CarouselError(isCarouselEnabled, true) else null
            }
        }
        // Without a dialog the screen shows the error a while and reads again by itself.
        updateUiState {
            it.copy(
                processState = ProcessState.ErrorState(isSkipReadingEnabled, restartReading = error == null),
                nfcReadError = error,
            )
        }
    }

    private fun createWaitingState() = ProcessState.WaitingState(
        textResId = R.string.readid_nfc_instruction,
        // The tips come after a failed attempt.
        showCarousel = isCarouselEnabled && attemptCount > 0,
        allowSkip = isSkipReadingEnabled,
    )

    /** Progress shown while the chip is being accessed: up to 19 %, before the data groups start. */
    private fun calculateRetryDelay(seconds: Int): Int = minOf(seconds * 2, 19)

    /** After a few seconds of accessing the chip the user is asked to hold still. */
    private fun mapInstructionTextId(seconds: Int, currentTextId: Int): Int =
        if (seconds >= 3) R.string.readid_accessing_nfc_chip_hold_still else currentTextId

    /** The chip was read: commit the session, fetch the chip images and store the result. */
    fun handleSuccessfulRead() {
        val flow = flow ?: return
        instructionsRepository.markNfcInstructionsUnderstood(dataRepository.internalDocumentType)
        viewModelScope.launch {
            if (commitSessionSuspend(flow, HandleSuccessfulReadFunction())) {
                downloadImagesAndStoreResult()
            }
        }
    }

    fun downloadImagesAndStoreResult() {
        val flow = flow ?: return
        val session = dataRepository.readIDSession ?: return
        viewModelScope.launch { readResult(flow, session) }
    }

    /**
     * Commits the session; a failed commit is shown as a session error whose retry runs
     * [onRetry]. Returns whether the flow may go on.
     */
    private suspend fun commitSessionSuspend(flow: Flow, onRetry: () -> Unit): Boolean = try {
        dataRepository.readIDSession = sessionRepository.commitSession(dataRepository.readIDSession, flow)
        true
    } catch (e: Exception) {
        navigate(NavigationRequest.ErrorOnSession(SessionError.COMMIT, e, onRetry, attemptCount))
        false
    }

    fun onSuccessShown() {
        val resultClass = if (shouldShowNfcResultSection(flow, dataRepository.readIDSession, dataRepository.getNfcResult())) {
            fragmentClassRepository.getFragmentClass(ReflectionUtils.NFC.NFC_RESULT)
        } else {
            null
        }
        navigate(NavigationRequest.NextToFragment(resultClass ?: Finish::class.java))
    }

    /** After an access-control error the MRZ is scanned again when the flow captures it. */
    fun onAccessControlRetry() {
        val scan = fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ)
        if (flow is VIZFlowInterface && scan != null) {
            dataRepository.resetData(true, false)
            navigate(NavigationRequest.BackToFragment(scan, attemptCount))
        } else {
            navigate(NavigationRequest.CancelWithFailure(FailureReason.NFC_ACCESS_CONTROL_ERROR, true, attemptCount))
        }
    }

    /** A wrong document type goes back to the document selection when the flow has one. */
    fun onWrongDocumentConfirmed() {
        val selection = fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.DOCUMENT_SELECTION)
        if (flow is VIZFlowInterface && selection != null) {
            dataRepository.resetData(true, false)
            navigate(NavigationRequest.BackToFragment(selection, attemptCount))
        } else {
            navigate(NavigationRequest.CancelWithFailure(FailureReason.WRONG_DOCUMENT_TYPE, true, attemptCount))
        }
    }

    fun setChipSupportDialogDismissed(dismissed: Boolean) {
        chipSupportDialogDismissed = dismissed
    }

    fun onChipSupportErrorShown() = updateUiState { it.copy(chipSupportError = null) }

    fun onReadRequestHandled() = updateUiState { it.copy(readRequest = null) }

    fun onReadErrorShown() = updateUiState { it.copy(nfcReadError = null) }

    fun onDeviceOrientationConfiguration(requestedOrientation: Int?) {
        loggingRepository.logNFCDeviceOrientationConfiguration(requestedOrientation)
    }

    fun onConfigurationChanged(configuration: Configuration) {
        loggingRepository.logNFCDeviceOrientationPresented(configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    /** Logs the screen's and the device's orientation as the screen is left. */
    fun logOrientationOnExit() {
        val physical = DeviceOrientation.values().getOrNull(nfcPassportReaderParameters.orientation)
        with(ReadIDOrientationHelper) {
            loggingRepository.logNFCDeviceOrientationOnScreenExit(
                getScreenDeviceOrientation(context).toOrientation(),
                physical?.toOrientation(),
            )
        }
    }

    override fun onCleared() {
        cancelTimeoutJob()
        orientationListener.disable()
        super.onCleared()
    }

    inner class HandleSuccessfulReadFunction : () -> Unit {
        override fun invoke() {
            handleSuccessfulRead()
        }
    }

    inner class SessionResultCollector(
        private val flow: Flow,
        private val session: ReadIDSession
    ) : FlowCollector<NfcSessionState> {

        override suspend fun emit(value: NfcSessionState) {
            // Every emitted session state is handled on the main dispatcher, whatever context the
            // flow emits on.
            withContext(Dispatchers.Main) {
                handleReadResult(value, flow, session)
            }
        }
    }
}
