/*
 * A closed set of session states that a `when` can match exhaustively. Three classes carry a
 * value: a progress number, a stopped flag with a nullable reason code, and a resume-allowed flag.
 * The two singleton objects return their own names from toString.
 */
package com.pelmelin.nfc.model

import nl.galtatia.mrtd.ReaderStatus

sealed class NfcSessionState {
    class ProgressEvent(val progress: Int) : NfcSessionState()
    class ReaderStatusEvent(val stopped: Boolean, val reasonCode: ReaderStatus.ReasonCode?) : NfcSessionState()
    class ResumeEvent(val resumeAllowed: Boolean) : NfcSessionState()
    data object TagFound : NfcSessionState() {
        override fun toString(): String {
            return "TagFound"
        }
    }

    data object VerificationStart : NfcSessionState() {
        override fun toString(): String {
            return "VerificationStart"
        }
    }
}
