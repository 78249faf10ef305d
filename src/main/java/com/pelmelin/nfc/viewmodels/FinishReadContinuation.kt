/*
 * Ends the NFC step without a finished read and routes by flow type. Flows other than the VIZ
 * fallback first record a skipped USER_CANCELLED failure. When the flow is a VIZ fallback, or a
 * VIZ flow that allows commits without NFC, the session is committed while isFinished is held
 * true.
 */
package com.pelmelin.nfc.viewmodels

import com.pelmelin.core.events.NFCProcessFinished
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFlowInterface
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.NavigationRequest

internal suspend fun NFCViewModel.finishReadContinuation(flow: Flow) {
    if (flow !is NFCWithVIZFallbackFlowInterface) {
        failureRepository.updateFailure(
            failureReason = FailureReason.USER_CANCELLED,
            screen = Screen.NFC_READ,
            nfcAttempts = chooseFallback(),
            didUserSkip = true
        )
    }

    val shouldCommitSession = (flow is NFCWithVIZFlowInterface && flow.shouldCommitSessionWithoutNFC()) ||
        flow is NFCWithVIZFallbackFlowInterface

    if (shouldCommitSession) {
        updateUiState { it.copy(isFinished = true) }

        val success = awaitSessionCommit(flow) { publishFlow(flow) }

        updateUiState { it.copy(isFinished = false) }

        // A failed commit returns early, so no finished event is tracked and no navigation
        // happens.
        if (!success) {
            return
        }
    }

    trackEvent(flow, NFCProcessFinished())
    // Fallback flows move on to Finish, and every other flow cancels with USER_CANCELLED.
    if (flow is NFCWithVIZFallbackFlowInterface) {
        navigate(NavigationRequest.NextToFragment(Finish::class.java))
    } else {
        navigate(NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED, false, chooseFallback()))
    }
}
