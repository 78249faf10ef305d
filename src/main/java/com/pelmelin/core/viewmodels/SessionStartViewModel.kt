/*
 * Drives the session start screen. It fixes the read mode, instruction choice and
 * document-selection choice from the current flow at construction. retrieveReadIDSession then
 * fetches a session and publishes the loading flag and next fragment class through a StateFlow of
 * UiState. A missing session or an error goes out as a navigation request through
 * NavigableViewModel, and errors carry a retry callback.
 */
package com.pelmelin.core.viewmodels

import androidx.lifecycle.viewModelScope

import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.analytics.FlowAnalyticsManager
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.repositories.SessionRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.core.utils.SessionError

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class SessionStartViewModel(
    private val dataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val fragmentClassRepository: FragmentClassRepository = ServiceLocator.fragmentClassRepository,
    private val sessionRepository: SessionRepository = ServiceLocator.sessionRepository,
    private val instructionsRepository: InstructionsRepository = ServiceLocator.instructionsRepository
) : NavigableViewModel() {

    enum class ReadMode {
        VIZ, NFC
    }

    /**
     * Starts as loading with no next fragment, so the screen shows progress until a session fetch
     * finishes.
     */
    data class UiState(val isLoading: Boolean = true, val nextFragmentClass: Class<*>? = null)

    private val uiStateFlow = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = uiStateFlow.asStateFlow()

    /**
     * These three are computed once in init and do not follow later changes to the repository's
     * flow.
     */
    private val readMode: ReadMode
    private val showInstructions: Boolean
    private val showDocumentSelection: Boolean

    init {
        val flow: Flow? = dataRepository.flow
        // Any flow that is not a VIZFlowInterface, including a null flow, is treated as NFC.
        readMode = when (flow) {
            is VIZFlowInterface -> ReadMode.VIZ
            else -> ReadMode.NFC
        }
        showInstructions = when (readMode) {
            // With no flow, instructions are never shown in either mode.
            ReadMode.VIZ -> flow != null && instructionsRepository.shouldShowVizInstructions(
                flow,
                dataRepository.internalDocumentType
            )

            ReadMode.NFC -> flow != null && instructionsRepository.shouldShowNfcInstructions(
                flow,
                dataRepository.internalDocumentType
            )
        }
        showDocumentSelection =
            flow is VIZFlowInterface && flow.shouldShowDocumentSelection()
    }

    /**
     * Uses the same priority as getVizFragmentClass: document selection, then the instructions
     * animation, then scanning. For example, a VIZ flow with both flags set reports
     * DOCUMENT_SELECTION.
     */
    fun getCurrentScreen(): Screen = when (readMode) {
        ReadMode.VIZ -> when {
            showDocumentSelection -> Screen.DOCUMENT_SELECTION
            showInstructions -> Screen.VIZ_ANIMATION
            else -> Screen.VIZ_SCAN
        }

        ReadMode.NFC -> when {
            showInstructions -> Screen.NFC_ANIMATION
            else -> Screen.NFC_READ
        }
    }

    fun cancel() {
        navigateTo(NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED))
    }

    fun retrieveReadIDSession() {
        // The coroutine runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch {
            try {
                setLoading(true)
                val session = sessionRepository.retrieveSession(false)
                setLoading(false)
                // A null session ends the flow with SESSION_EXPIRED instead of moving on to a read
                // screen.
                if (session == null) {
                    navigateTo(NavigationRequest.CancelWithFailure(FailureReason.SESSION_EXPIRED))
                    return@launch
                }
                // The analytics event is sent only when a flow is present.
                dataRepository.flow?.let { FlowAnalyticsManager.sendFlowStartedEvent(session.sessionId, it) }
                when (readMode) {
                    ReadMode.VIZ -> navigateToVizFragment()
                    ReadMode.NFC -> navigateToNfcFragment()
                }
            } catch (e: Exception) {
                // Loading is cleared before the error request is posted. The request carries this
                // method as its retry action, so a retry starts a new fetch from scratch.
                setLoading(false)
                navigateTo(NavigationRequest.ErrorOnSession(SessionError.RETRIEVE, e, ::retrieveReadIDSession))
            }
        }
    }

    fun setLoading(isLoading: Boolean) {
        // copy keeps the other field, so the loading flag and the next fragment class change
        // independently.
        uiStateFlow.value = uiStateFlow.value.copy(isLoading = isLoading)
    }

    fun setNextFragmentClass(fragmentClass: Class<*>?) {
        uiStateFlow.value = uiStateFlow.value.copy(nextFragmentClass = fragmentClass)
    }

    private fun navigateToVizFragment() {
        setNextFragmentClass(getVizFragmentClass())
    }

    private fun navigateToNfcFragment() {
        setNextFragmentClass(fragmentClassRepository.getFragmentClass(ReflectionUtils.NFC.NFC))
    }

    private fun getVizFragmentClass(): Class<*>? {
        // Re-reads the flow and its conditions instead of the flags fixed in init. It returns null
        // when no flow is set, which leaves nextFragmentClass null.
        val flow: Flow = dataRepository.flow ?: return null
        return when {
            flow is VIZFlowInterface && flow.shouldShowDocumentSelection() -> {
                fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.DOCUMENT_SELECTION)
            }

            instructionsRepository.shouldShowVizInstructions(
                flow,
                dataRepository.internalDocumentType
            ) -> {
                fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ_ANIMATION)
            }

            else -> {
                fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ)
            }
        }
    }
}
