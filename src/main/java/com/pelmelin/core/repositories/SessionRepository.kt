/*
 * Supplies the current ReadIDSession and commits it to the server, turning the callback-based
 * session APIs into suspend functions with suspendCoroutine. retrieveSession reads the stored
 * session and flow from readIDDataRepository under a mutex. With no flow it returns null. For a
 * flow that is not client-server it creates a local session once, and for a client-server flow it
 * reuses a live session or requests a new one. Completion handlers store the result, and error
 * handlers resume the caller with the thrown exception.
 */
package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import com.pelmelin.core.analytics.LibFeatureMapper
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.isClientServerSession
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import nl.galtatia.analytics.ClientOnlyAnalyticsManager
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.iddoc.connector.api.CompletionHandler
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.ErrorHandler
import com.pelmelin.core.utils.isServerSessionExpired
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@Keep
class SessionRepository(
    private val context: Context,
    private val nfcInfoRepository: NFCInfoRepository,
    private val readIDDataRepository: ReadIDDataRepository,
    private val readIDSessionRepository: ReadIDSessionRepository = ReadIDSessionRepository(),
) {

    /**
     * Held across the whole of retrieveSession, including the wait for the server, so a concurrent
     * caller sees the session stored by the first caller instead of creating or requesting
     * another.
     */
    private val retrieveMutex = Mutex()
    /**
     * A null session counts as not expired, so callers test for null separately.
     */
    private fun ReadIDSession?.isExpired() = this != null && this.isServerSessionExpired

    /**
     * Assigning null clears the stored session without starting a preload.
     */
    private fun storeReadIDSession(readIDSession: ReadIDSession?) {
        readIDDataRepository.readIDSession = readIDSession

        if (readIDSession != null) {
            nfcInfoRepository.preloadDeviceNFCLocation(readIDSession)
        }
    }

    /**
     * Returns the input unchanged when the flow prevents commits, when the session is null or not
     * Committable, or when its status is anything but UNCOMMITTED. Otherwise it suspends until the
     * commit reports back, and a commit error is rethrown from this call.
     */
    suspend fun commitSession(readIDSession: ReadIDSession?, flow: Flow): ReadIDSession? = suspendCoroutine { continuation ->
        if (flow.preventSessionCommit() || readIDSession !is Committable || readIDSession.commitStatus != Committable.CommitStatus.UNCOMMITTED) {
            continuation.resume(readIDSession)
        } else {
            LogUtils.i("SessionRepository", "Committing ReadIDSession to server")
            readIDSession.commit(object : CompletionHandler {
                override fun requestSucceeded(readIDSession: ReadIDSession) {
                    // Stores the server's returned session directly, bypassing storeReadIDSession,
                    // so no NFC location preload is started here.
                    readIDDataRepository.readIDSession = readIDSession
                    continuation.resume(readIDSession)
                }
            }, SessionErrorForwarder(continuation))
        }
    }

    /**
     * Returns null when no flow is stored, or when a client-server session has expired and
     * failWhenExpired is true. For example, an expired session with failWhenExpired false leads to
     * a fresh server request.
     */
    suspend fun retrieveSession(failWhenExpired: Boolean): ReadIDSession? {
        retrieveMutex.withLock {
            val readIDSession = readIDDataRepository.readIDSession
            val flow = readIDDataRepository.flow

            if (flow == null) {
                return null
            }

            return if (!flow.isClientServerSession()) {
                // Uses non-server session.
                if (readIDSession == null) {
                    LogUtils.i("SessionRepository", "Use local ReadIDSession")
                    // Created only while none is stored, so later calls return this same local
                    // session.
                    ReadIDSession().also {
                        storeReadIDSession(readIDSession = it)
                        // Reports the new local session id together with the features derived from
                        // readIDDataRepository.
                        ClientOnlyAnalyticsManager.sendSessionCreatedSdkEvent(
                            it.sessionId,
                            context,
                            LibFeatureMapper.createFeatures(
                                readIDDataRepository = readIDDataRepository
                            )
                        )
                    }
                } else {
                    readIDSession
                }
            } else {
                if (readIDSession == null || readIDSession.isExpired()) {
                    // An expired session yields null when failWhenExpired is set; a missing
                    // session, or an expired one without failWhenExpired, triggers a new server
                    // request.
                    if (readIDSession != null && failWhenExpired) {
                        null
                    } else {
                        // Suspends while the mutex is still held until one of the two callbacks
                        // resumes. A request error propagates as an exception, and withLock
                        // releases the lock.
                        suspendCoroutine { continuation ->
                            LogUtils.i("SessionRepository", "Request ReadIDSession")
                            readIDSessionRepository.getNewReadIDSession(
                                context = context,
                                flow = flow,
                                completionHandler = SessionCompletionCallback(
                                    repository = this,
                                    continuation = continuation
                                ),
                                errorHandler = SessionErrorCallback(continuation)
                            )
                        }
                    }
                } else {
                    readIDSession
                }
            }
        }
    }

    /**
     * Goes through storeReadIDSession, so a newly requested session is also stored and starts the
     * NFC location preload.
     */
    private class SessionCompletionCallback(
        private val repository: SessionRepository,
        private val continuation: Continuation<ReadIDSession>
    ) : CompletionHandler {
        override fun requestSucceeded(readIDSession: ReadIDSession) {
            repository.storeReadIDSession(readIDSession = readIDSession)
            continuation.resume(readIDSession)
        }
    }

    /**
     * Used for session requests, and it behaves the same as SessionErrorForwarder.
     */
    private class SessionErrorCallback(
        private val continuation: Continuation<ReadIDSession?>
    ) : ErrorHandler {
        override fun onError(throwable: Throwable) {
            continuation.resumeWithException(throwable)
        }
    }

    private class SessionErrorForwarder(
        private val continuation: Continuation<ReadIDSession?>
    ) : ErrorHandler {
        override fun onError(throwable: Throwable) {
            continuation.resumeWithException(throwable)
        }
    }
}
