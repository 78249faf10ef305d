/*
 * Turns the reader's callback-driven document read into a Flow of NfcSessionState events. readFlow
 * opens a callbackFlow, waits briefly if an earlier read on this instance is still running, starts
 * the read through readDocument, and maps the callback stages onto tag-found, progress,
 * verification, resume and final reader-status events. The reading flag is shared by all flows
 * from one instance: it is set before a read starts and cleared only in awaitClose. A failed send
 * cancels the read and closes the flow, and onDocumentFinished closes it after the last event.
 */
package com.pelmelin.nfc.usecases

import android.app.Activity
import android.nfc.Tag
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.nfc.model.NfcSessionState
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.VerificationStatus
import nl.galtatia.mrtd.util.Cancellable
import nl.galtatia.nfcjmrtd.MRTDManager
import nl.galtatia.nfcjmrtd.MRTDProgressCallback
import nl.galtatia.nfcjmrtd.MRTDReadRequest
import java.security.spec.KeySpec
import kotlin.math.roundToInt

/**
 * By default readDocument goes through startRead to MRTDManager, but a caller can pass any
 * function with the same shape.
 */
internal class ReadDocumentUseCase(
    private val readDocument: (activity: Activity, request: MRTDReadRequest, callback: MRTDProgressCallback) -> Cancellable = ::startRead
) {

    companion object {
        private const val TAG = "ReadNFCDocumentUseCase"

        private fun startRead(
            activity: Activity,
            readRequest: MRTDReadRequest,
            callback: MRTDProgressCallback
        ): Cancellable {
            return MRTDManager.readDocument(activity, readRequest, callback)
        }
    }

    /**
     * True from the moment a read is started until its flow's awaitClose block runs, so a second
     * readFlow collected meanwhile sees it and waits.
     */
    private var reading = false

    fun readFlow(activity: Activity, readRequest: MRTDReadRequest): Flow<NfcSessionState> {
        return callbackFlow {
            // Set once readDocument returns, so sendUpdate and awaitClose can cancel the running
            // read through it.
            var read: Cancellable? = null
            // trySend never suspends, so reader callbacks return at once; a failure means the
            // channel is closed or cancelled, and the read is then cancelled, the reference
            // dropped so awaitClose does not cancel it again, and the flow closed.
            fun sendUpdate(state: NfcSessionState) {
                val result = trySend(state)
                if (result.isFailure) {
                    read?.cancel()
                    read = null
                    close()
                }
            }

            if (reading) {
                // Wait up to 4 seconds for a previous read to finish before starting a new one
                val start = System.currentTimeMillis()
                val timeout = start + 4_000

                // Polls every 50 ms, so about 80 checks at most; if reading is still true after
                // the 4 seconds, the new read starts anyway.
                while (reading && System.currentTimeMillis() < timeout) {
                    delay(50L)
                }
            }

            // Set before the read starts so any readFlow collected from now on sees it.
            reading = true

            //Open start new reading
            val newRead = readDocument(activity, readRequest, object : MRTDProgressCallback {

                override fun onAccessControlFinished(
                    session: ReadIDSession?,
                    accessKey: KeySpec,
                    accessControlStatus: AccessControlStatus,
                    readerStatus: ReaderStatus
                ) {
                    LogUtils.i(TAG, "onAccessControlFinished: $accessControlStatus")
                }

                override fun onAccessControlStart(
                    session: ReadIDSession?,
                    keySpec: KeySpec
                ) {
                    LogUtils.i(TAG, "onAccessControlStart")
                }

                override fun onDGFinished(
                    session: ReadIDSession?,
                    dgNumber: Int,
                    data: ByteArray?,
                    readerStatus: ReaderStatus
                ) {
                    LogUtils.i(TAG, "onDGFinished $dgNumber: $readerStatus")
                }

                override fun onDGProgress(
                    session: ReadIDSession?,
                    currentfile: Int,
                    currentfilepage: Int,
                    pagesperfile: Int,
                    bytesRead: Int,
                    totalBytes: Int
                ) {
                    LogUtils.i(TAG, "onDGProgress $currentfile")
                    LogUtils.i(TAG, "Total bytes: $bytesRead/$totalBytes")
                    // Map the byte progress onto the range 20..100
                    if (totalBytes == 0) return
                    val bytesProgress = bytesRead.toFloat() / totalBytes
                    // With bytesRead 0 the result is 20 and with bytesRead equal to totalBytes it
                    // is 100, so 50 of 100 bytes gives 60. A totalBytes of zero sends no progress
                    // update.
                    val totalProgress = ((bytesProgress * 80).roundToInt() + 20)
                    // These values fall between the 20 sent by onLDSStart and the 100 sent by
                    // onLDSFinished, so the progress stays in one scale.
                    sendUpdate(NfcSessionState.ProgressEvent(totalProgress))
                }

                override fun onDGStart(session: ReadIDSession?, dgNumber: Int) {
                    LogUtils.i(TAG, "onDGStart $dgNumber")
                }

                override fun onDocumentFinished(
                    session: ReadIDSession?,
                    documentData: ByteArray?,
                    mrzConfigMap: MutableMap<*, *>?,
                    readerStatus: ReaderStatus
                ) {
                    LogUtils.i(TAG, "onDocumentFinished: $readerStatus")
                    // The final event allows continuing only for READING or FAILED_CAN_CONTINUE,
                    // and it carries the status reason code either way.
                    sendUpdate(
                        NfcSessionState.ReaderStatusEvent(
                            readerStatus == ReaderStatus.READING || readerStatus == ReaderStatus.FAILED_CAN_CONTINUE,
                            readerStatus.reasonCode
                        )
                    )
                    // Closing ends the flow after events already buffered are delivered, and it
                    // runs awaitClose, which cancels the read and clears reading.
                    close()
                }

                override fun onDocumentStart(
                    session: ReadIDSession?,
                    documentType: DocumentType
                ) {
                    LogUtils.i(TAG, "onDocumentStart: $documentType")
                }

                override fun onLDSFinished(
                    session: ReadIDSession?,
                    records: ByteArray?,
                    map: MutableMap<*, *>?,
                    readerStatus: ReaderStatus
                ) {
                    LogUtils.i(TAG, "onLDSFinished: $readerStatus")
                    // Sent as 100 whatever readerStatus is; the outcome arrives later in
                    // onDocumentFinished.
                    sendUpdate(NfcSessionState.ProgressEvent(100))
                }

                override fun onLDSStart(
                    session: ReadIDSession?,
                    dgLengths: MutableMap<*, *>,
                    count: Int,
                    firstBytes: ByteArray?,
                    firstValue: Any?,
                    secondBytes: ByteArray?,
                    secondValue: Any?,
                    accessControlStatus: AccessControlStatus,
                    verificationStatus: VerificationStatus
                ) {
                    LogUtils.i(TAG, "onLDSStart")
                    // Marks the start of data reading at 20, the base of the byte progress in
                    // onDGProgress.
                    sendUpdate(NfcSessionState.ProgressEvent(20))
                }

                override fun onTagFound(session: ReadIDSession?, tag: Tag) {
                    LogUtils.i(TAG, "onTagFound: $tag")
                    sendUpdate(NfcSessionState.TagFound)
                }

                override fun onVerificationFinished(
                    session: ReadIDSession?,
                    readerStatus: ReaderStatus
                ) {
                    LogUtils.i(TAG, "onVerificationFinished: $readerStatus")
                    // Resuming is allowed only when verification leaves the reader in READING.
                    sendUpdate(NfcSessionState.ResumeEvent(resumeAllowed = readerStatus == ReaderStatus.READING))
                }

                override fun onVerificationStart(session: ReadIDSession?) {
                    LogUtils.i(TAG, "onVerificationStart")
                    sendUpdate(NfcSessionState.VerificationStart)
                }
            })
            read = newRead
            // Keeps the producer suspended until the flow is closed or its collector cancels; only
            // then is the read cancelled and reading cleared, so the next readFlow does not wait.
            awaitClose {
                read?.cancel()
                reading = false
            }
        }.buffer(Channel.UNLIMITED)
    }
}
