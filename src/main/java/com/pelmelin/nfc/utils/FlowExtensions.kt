/*
 * Decides which parts of the NFC result screen appear for a flow. Each helper first checks that
 * the flow is an NFCFlow and reads one switch from its nfcResultScreenConfiguration, mostly joined
 * with whether the result or session holds the matching data. shouldShowResultScreen ORs the
 * data-mode check with the face, signature, verification and all-data helpers.
 * shouldShowNfcResultSection adds the flow's own shouldShowNFCResult switch and lets the security
 * setting show the section by itself.
 */
package com.pelmelin.nfc.utils

import androidx.annotation.VisibleForTesting
import com.pelmelin.core.configuration.NFCResultDataMode
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.nfc.flows.base.NFCFlow
import com.pelmelin.nfc.results.NFCResult
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.SessionType

fun shouldShowResultScreen(
    flow: Flow?,
    session: ReadIDSession?,
    nfcResult: NFCResult?
): Boolean {
    // Any data mode other than NONE shows the screen by itself; a null result or a flow that is
    // not an NFCFlow gives false.
    return if (flow is NFCFlow && nfcResult != null) {
        flow.nfcResultScreenConfiguration.nfcResultDataMode != NFCResultDataMode.NONE
                || shouldShowFace(flow, nfcResult)
                || shouldShowSignature(flow, nfcResult)
                || shouldShowVerification(flow, session)
                || shouldShowAllData(flow, session)
    } else {
        return false
    }
}

fun shouldShowNfcResultSection(
    flow: Flow?,
    session: ReadIDSession?,
    nfcResult: NFCResult?
): Boolean {
    // With shouldShowNFCResult on, the security setting alone shows the section even when the
    // result screen has nothing to show.
    return flow is NFCFlowInterface && flow.shouldShowNFCResult()
            && (shouldShowResultScreen(flow, session, nfcResult)
            || shouldShowSecurity(flow))
}

@VisibleForTesting
internal fun shouldShowSignature(flow: Flow, nfcResult: NFCResult): Boolean {
    return flow is NFCFlow && flow.nfcResultScreenConfiguration.shouldShowSignatureImage() && nfcResult.signatureImage != null
}

@VisibleForTesting
internal fun shouldShowVerification(flow: Flow, session: ReadIDSession?): Boolean {
    // Needs the setting, a non-null verification status and a session type other than LIGHT; a
    // null session yields a null status and so false.
    return if (flow is NFCFlow) {
        (flow.nfcResultScreenConfiguration.shouldShowVerificationResult() && session?.nfcSession?.getVerificationStatus() != null) && session?.sessionType != SessionType.LIGHT
    } else {
        false
    }
}

@VisibleForTesting
internal fun shouldShowSecurity(flow: Flow?): Boolean {
    return flow is NFCFlow && flow.nfcResultScreenConfiguration.shouldShowSecurityResult()
}

@VisibleForTesting
internal fun shouldShowFace(flow: Flow, nfcResult: NFCResult): Boolean {
    return flow is NFCFlow && flow.nfcResultScreenConfiguration.shouldShowFaceImage()
            && nfcResult.faceImage != null
}

@VisibleForTesting
internal fun shouldShowAllData(flow: Flow, session: ReadIDSession?): Boolean {
    return if (flow is NFCFlow) {
        // getDocumentLines is called as an extension on the nullable session, and only a non-null
        // result together with ALL mode gives true.
        flow.nfcResultScreenConfiguration.nfcResultDataMode == NFCResultDataMode.ALL && session.getDocumentLines() != null
    } else {
        false
    }
}
