/*
 * Keeps per-session NFC reading progress in one NfcSessionState, stored in the ReadIDSession's
 * internal state under "NFCState". Readers get either the stored state or a fresh default one.
 * Each mutation reads the state, changes it and writes it back. A caller records an access-control
 * result under the current step, then advances the step. hasFailed looks only at the result of the
 * highest recorded step.
 */
package passport.nfc

import java.io.Serializable
import java.util.HashMap

import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.AccessControlType
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy

import org.jmrtd.AccessKeySpec


object NfcSessionStore {

    /**
     * Any stored value that is not a Boolean, including no value at all, gives null.
     */
    fun getExtendedLength(readIDSession: ReadIDSession): Boolean? {

        val state = ReadIDSessionInternalStateProxy.getInternalState(
            readIDSession,
            "FeatureExtendedLength"
        )

        return if (state is Boolean) {
            state as Boolean
        } else {
            null
        }
    }

    /**
     * If no state has been stored yet, the getters return defaults: null, or 0 for step and
     * retries.
     */
    fun getAccessKeySpec(readIDSession: ReadIDSession): AccessKeySpec? {
        return getState(readIDSession).accessKeySpec
    }

    fun setAccessKeySpec(accessKey: AccessKeySpec, readIDSession: ReadIDSession) {
        updateState(readIDSession) { state ->
            storeAccessKeySpec(accessKey, state)
        }
    }

    fun getPayload(readIDSession: ReadIDSession): Serializable? {
        return getState(readIDSession).payload
    }

    fun setPayload(readIDSession: ReadIDSession, serializable: Serializable?) {
        updateState(readIDSession) { state ->
            storePayload(serializable, state)
        }
    }

    fun getStep(readIDSession: ReadIDSession): Int {
        return getState(readIDSession).step
    }

    fun getRetries(readIDSession: ReadIDSession): Int {
        return getState(readIDSession).retries
    }

    /**
     * Only the result stored under the step returned by maxOrNull on the recorded keys is checked;
     * with no results the session has not failed.
     */
    fun hasFailed(readIDSession: ReadIDSession): Boolean {

        val accessResults = getState(readIDSession).resultsByStep

        // For example, with results under steps 0 and 2, only the step-2 result is checked.
        val lastStep = accessResults.keys.maxOrNull()

        if (lastStep != null) {

            val lastResult = accessResults[lastStep]

            return isFailure(lastResult)
        }

        return false
    }

    /**
     * The result goes under the current step. Recording twice before advanceStep overwrites the
     * first result.
     */
    fun recordAccessControl(
        readIDSession: ReadIDSession,
        type: AccessControlType,
        accessControlStatus: AccessControlStatus,
        readerStatus: ReaderStatus
    ) {
        updateState(readIDSession) { state ->
            recordAccessResult(type, accessControlStatus, readerStatus, state)
        }
    }

    /**
     * When isRetry is false, the session state is not read or written.
     */
    fun countRetryIf(readIDSession: ReadIDSession, isRetry: Boolean) {
        if (isRetry) {
            updateState(readIDSession) { state ->
                countRetry(state)
            }
        }
    }

    fun advanceStep(readIDSession: ReadIDSession) {
        updateState(readIDSession) { state ->
            advanceStep(state)
        }
    }

    /**
     * A success verdict is never a failure. A failed verdict counts as a failure unless the reason
     * is INSUFFICIENT_CREDENTIALS. In every other case, including that one, only a FAILED_FATAL
     * reader status with COULD_NOT_SELECT_AID counts. For example, PRESENT_FAILED with
     * INSUFFICIENT_CREDENTIALS and a non-fatal reader gives false.
     */
    private fun isFailure(result: AccessControlResult?): Boolean {

        if (result == null) return false

        val verdict = result.verdict
        val reasonCode = result.reasonCode

        if (AccessControlStatus.Verdict.PRESENT_SUCCEEDED == verdict) return false

        if (AccessControlStatus.Verdict.PRESENT_FAILED == verdict &&
            AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS != reasonCode
        ) {
            return true
        }

        val readerStatus = result.readerStatus

        val readerReasonCode = readerStatus.reasonCode

        return ReaderStatus.FAILED_FATAL == readerStatus &&
                ReaderStatus.ReasonCode.COULD_NOT_SELECT_AID == readerReasonCode
    }

    // Retries are only counted once a payload has been stored
    private fun countRetry(state: NfcSessionState) {
        if (state.payload != null) {
            state.retries += 1
        }
    }

    private fun advanceStep(state: NfcSessionState) {
        state.step += 1
    }

    private fun storeAccessKeySpec(spec: AccessKeySpec, state: NfcSessionState) {
        state.accessKeySpec = spec
    }

    private fun storePayload(serializable: Serializable?, state: NfcSessionState) {
        state.payload = serializable
    }

    private fun recordAccessResult(
        type: AccessControlType,
        status: AccessControlStatus,
        readerStatus: ReaderStatus,
        state: NfcSessionState
    ) {
        // The key is the step at the time of recording, so calling advanceStep first would file
        // the result under the next step.
        state.resultsByStep[state.step] =
            AccessControlResult(type, status, readerStatus)
    }

    // The state lives inside the session under "NFCState"; a fresh one is used if none is stored
    private fun getState(session: ReadIDSession): NfcSessionState {
        // A value of any other type under "NFCState" is ignored in the same way as an absent one.
        return when (
            val internalState =
                ReadIDSessionInternalStateProxy.getInternalState(session, "NFCState")
        ) {
            is NfcSessionState -> internalState
            else -> NfcSessionState()
        }
    }

    /**
     * The write-back is needed because getState may return a new object that the session does not
     * hold. Without it, the change would be lost.
     */
    private fun updateState(
        session: ReadIDSession,
        function: (NfcSessionState) -> Unit
    ) {
        val state = getState(session)
        function(state)
        ReadIDSessionInternalStateProxy.setInternalState(session, "NFCState", state)
    }

    /**
     * The step starts at 0 and keys resultsByStep. Retries start at 0 and only grow once a payload
     * is set.
     */
    private class NfcSessionState : Serializable {
        var step: Int = 0
        val resultsByStep: HashMap<Int, AccessControlResult> = HashMap()
        var accessKeySpec: AccessKeySpec? = null
        var payload: Serializable? = null
        var retries: Int = 0

        companion object
    }
}
