/*
 * Turns the ID-reading flow state held in the shared data and failure repositories into UI
 * decisions: whether a backgrounded app has timed out, which FailureReason a thrown error means,
 * and when to record, clear or reset a failure. The view model keeps no state of its own apart
 * from uiResources. It reads and writes the repositories directly.
 */
package com.pelmelin.core.viewmodels

import androidx.lifecycle.ViewModel

import app.http.ApiException
import com.pelmelin.core.utils.isServerSessionClosed

import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.analytics.FlowAnalyticsManager
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.repositories.FailureRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertificateException

import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLProtocolException

internal class ReadIdFlowViewModel(
    private val dataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val failureRepository: FailureRepository = ServiceLocator.failureRepository
) : ViewModel() {

    /**
     * Read once at construction. If no flow is loaded yet, default UIResources are used, and this
     * value does not follow later flow changes.
     */
    val uiResources: UIResources = dataRepository.flow?.uiResources ?: UIResources()

    private fun isSessionUnusable(): Boolean {
        val session = dataRepository.readIDSession
        return session == null || session.isServerSessionClosed()
    }

    /**
     * Returns SESSION_EXPIRED when no flow exists. A zero or negative backgroundedAt or timeout
     * skips the check, and the limit is exclusive: with backgroundedAt 1000 and timeout 500, 1501
     * gives BACKGROUND_TIMEOUT and 1500 gives null.
     */
    fun checkBackgroundTimeout(currentTimestamp: Long, backgroundedAt: Long): FailureReason? {
        val flow = dataRepository.flow ?: return FailureReason.SESSION_EXPIRED
        if (backgroundedAt > 0 && flow.backgroundTimeout > 0) {
            if (currentTimestamp > backgroundedAt + flow.backgroundTimeout)
                return FailureReason.BACKGROUND_TIMEOUT
        }
        return null
    }

    fun clearUserCancelledFailure() {
        val current = failureRepository.getFailure()
        if (current?.failureReason == FailureReason.USER_CANCELLED) {
            failureRepository.clearFailure()
        }
    }

    fun sendFlowFinished() {
        val failure = dataRepository.failure
        // A session stored with the failure takes precedence over the current one. The event is
        // sent only when both a session and a flow exist, and with no failure the reason passed is
        // null.
        val readIDSession = failure?.readIDSession ?: dataRepository.readIDSession
        val flow = dataRepository.flow
        if (readIDSession != null && flow != null) {
            FlowAnalyticsManager.sendFlowFinishedEvent(readIDSession.sessionId, flow, failure?.failureReason)
        }
    }

    fun startScreen() = failureRepository.startScreen()

    fun reportFailure(failureReason: FailureReason, screen: Screen, interruptFlow: Boolean, completedAttempts: Int) =
        failureRepository.updateFailure(failureReason, screen, completedAttempts, interruptFlow)

    fun clearFailure() = failureRepository.clearFailure()

    fun reportFailureAndReset(failureReason: FailureReason, interruptFlow: Boolean, screen: Screen, completedAttempts: Int) {
        // The failure is recorded with interruptFlow false in every case. Interruption is handled
        // here instead, by clearing the session and resetting the data repository after the
        // failure is stored.
        failureRepository.updateFailure(failureReason, screen, completedAttempts, false)
        if (interruptFlow) {
            dataRepository.readIDSession = null
            dataRepository.resetData(false, true)
        }
    }

    /**
     * Maps a thrown exception to the appropriate [FailureReason].
     */
    fun mapThrowableToFailureReason(
        throwable: Throwable,
        isLastAttempt: Boolean,
        isNetworkCall: Boolean
    ): FailureReason = when {
        // The branches are checked in order, so SSL and certificate errors give SSL_ERROR whether
        // or not the call was a network call.
        throwable is SSLHandshakeException
            || throwable is SSLProtocolException
            || throwable is CertificateException -> FailureReason.SSL_ERROR
            
        // Every non-SSL failure outside a network call becomes SERVER_SESSION_ERROR, so the checks
        // below only ever see network calls.
        !isNetworkCall -> FailureReason.SERVER_SESSION_ERROR

        throwable is UnknownHostException
                || throwable is SocketTimeoutException
                || throwable is IllegalArgumentException -> FailureReason.CONNECTION_ERROR

        // Only 429, 401 and 409 have their own reasons; a 500, for example, falls to
        // SERVER_SESSION_ERROR.
        throwable is ApiException -> when (throwable.statusCode) {
            429 -> FailureReason.TOO_MANY_REQUESTS
            401 -> FailureReason.AUTHORISATION_ERROR
            409 -> FailureReason.SESSION_EXPIRED
            else -> FailureReason.SERVER_SESSION_ERROR
        }

        // A missing or server-closed session gives SESSION_EXPIRED only before the last attempt.
        // On the last attempt, every remaining error is SERVER_SESSION_ERROR.
        !isLastAttempt && isSessionUnusable() -> FailureReason.SESSION_EXPIRED
        else -> FailureReason.SERVER_SESSION_ERROR
    }
}
