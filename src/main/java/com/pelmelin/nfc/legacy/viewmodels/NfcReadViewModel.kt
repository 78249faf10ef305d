package com.pelmelin.nfc.legacy.viewmodels

import android.content.Context
import android.view.OrientationEventListener
import androidx.lifecycle.viewModelScope
import com.pelmelin.core.R
import com.pelmelin.core.events.NFCProcessFinished
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFlowInterface
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.SessionError
import com.pelmelin.nfc.model.NfcSessionState
import com.pelmelin.nfc.results.NFCResult
import com.pelmelin.nfc.usecases.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nl.galtatia.mrtd.model.ReadIDSession

internal open class NfcReadViewModel {

    private lateinit var uiState: UIState

    class NfcOrientationListener(private val context: Context, private val viewModel: NfcReadViewModel) :
        OrientationEventListener(context) {

        override fun onOrientationChanged(orientation: Int) {
            viewModel.updateOrientation(context, orientation)
        }
    }

    private fun updateOrientation(context: Context, orientation: Int) {
        val newOrientation = OrientationContext.calculateOrientation(orientation, context)
        // A null parameter object maps to -1, which no ordinal equals, so the first reading always
        // differs and gets stored; repeated readings of the same orientation change nothing.
        if (newOrientation.ordinal != (nfcPassportReaderParameters?.orientation ?: -1)) {
            nfcPassportReaderParameters =
                nfcPassportReaderParameters.copy(orientation = newOrientation.ordinal)
            // The instruction text follows the process state: the plain instruction while waiting,
            // the hold-still text at any other time.
            val instructionTextResId =
                if (uiState.processState is ProcessState.Waiting) R.string.readid_nfc_instruction else R.string.readid_accessing_nfc_chip_hold_still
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
                        onRetry = ::downloadImagesAndStoreResult,
                        attempt = attemptCount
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
        uiState = uiState.copy(processState = ProcessState.Success)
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
                uiState = uiState.copy(committingSession = true)
                // committingSession stays true only while the commit runs; on a failed commit the
                // coroutine ends before the finished event and any navigation.
                val committed = commitSessionSuspend(flow) { stopFlow(flow) }
                uiState = uiState.copy(committingSession = false)
                if (!committed) return@launch
            }

            // The finished event is tracked only after a required commit has succeeded, or
            // straight away when no commit is needed.
            trackEvent(flow, NFCProcessFinished())

            if (flow is NFCWithVIZFallbackFlowInterface) {
                navigate(NavigationRequest.NextToFragment(destinationClass = Finish::class.java))
            } else {
                navigate(
                    NavigationRequest.CancelWithFailure(
                        failureReason = FailureReason.USER_CANCELLED,
                        shouldStartFlow = false,
                        retryCount = attemptCount
                    )
                )
            }
        }
    }

    private fun stopFlow(flow: Flow) {
        startFlowJob(flow)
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
            val currentState = uiState.processState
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
        uiState = uiState.copy(
            processState = ProcessState.ReadingState(
                progress = calculateRetryDelay(instructionsPlayCount),
                textResId = mapInstructionTextId(instructionsPlayCount, state.textResId)
            )
        )
    }

    private suspend fun updateState() {
        uiState = uiState.copy(
            processState = createWaitingState()
        )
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
