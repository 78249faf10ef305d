/*
 * Chooses the next navigation step after a VIZ screen from the current flow and the stored
 * VIZResult. The options are a confirmation screen, another capture screen, or, once capture is
 * complete, a session commit followed by the result screen, NFC or Finish. All state is read from
 * and written to ReadIDDataRepository, and checks on the flow's interface types select each
 * branch. resolveNavigation is the entry point, and the private helpers each answer one question
 * for it.
 */
package com.pelmelin.mrz.usecases

import androidx.fragment.app.Fragment
import com.pelmelin.core.events.NFCProcessStarted
import com.pelmelin.core.events.VIZProcessFinished
import com.pelmelin.core.events.VIZSecondCaptureReason
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZBothSidesFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFlowInterface
import com.pelmelin.core.flows.base.VIZOnlyBothSidesFlowInterface
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.repositories.SessionRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.ChipUtils
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.ReflectionUtils
import com.pelmelin.core.utils.SessionError
import com.pelmelin.core.utils.convertDocNFCLocation
import com.pelmelin.mrz.fragments.VIZResultFragment
import com.pelmelin.mrz.fragments.VizAnimationFragment
import com.pelmelin.mrz.fragments.VizConfirmationFragment
import com.pelmelin.mrz.fragments.VizScanFragment
import com.pelmelin.mrz.results.VIZResult
import com.pelmelin.mrz.utils.getVIZResult
import com.pelmelin.mrz.utils.shouldShowVizResultScreen
import com.pelmelin.mrz.utils.isVIZConfirmationNeeded
import com.pelmelin.mrz.utils.trackReadIDEvent
import nl.galtatia.mrtd.model.ReadIDSession

class VizNavigationUseCase(
    private val readIdData: ReadIDDataRepository,
    private val fragmentClasses: FragmentClassRepository,
    private val instructions: InstructionsRepository,
    private val sessions: SessionRepository
) {

    /**
     * A commit happens in three cases: the flow has no NFC part; an NFC-with-VIZ flow opts to
     * commit without NFC and there is no access key; or a fallback flow needs the fallback and has
     * both sides captured.
     */
    private fun shouldCommitSession(flow: Flow, result: VIZResult?): Boolean =
        flow !is NFCFlowInterface ||
            (flow is NFCWithVIZFlowInterface && flow.shouldCommitSessionWithoutNFC() && readIdData.nfcAccessKey == null) ||
            (flow is NFCWithVIZFallbackFlowInterface && result != null && result.frontCaptureResult != null && result.backCaptureResult != null && readIdData.isFallbackRequired)

    /**
     * A missing flow cancels with SESSION_EXPIRED. The cases are tested in order: confirmation
     * (only from VIZ_SCAN), then a missing capture, then completion.
     */
    suspend fun resolveNavigation(screen: Screen, errorCallback: () -> Unit): NavigationRequest? {
        val flow = readIdData.flow
            ?: return NavigationRequest.CancelWithFailure(FailureReason.SESSION_EXPIRED)

        val result = readIdData.getVIZResult()

        return when {
            screen == Screen.VIZ_SCAN && flow.isVIZConfirmationNeeded(result, readIdData.lastPageType) ->
                NavigationRequest.NextToFragment(VizConfirmationFragment::class.java)

            needsVizCapture(flow, result) ->
                NavigationRequest.NextToFragment(selectVizFragment(flow))

            else -> {
                // Reached only when neither confirmation nor a further capture is needed.
                instructions.markVizInstructionsUnderstood(readIdData.internalDocumentType)

                if (shouldCommitSession(flow, result)) {
                    try {
                        // The committed session replaces the session in the stored result. Any
                        // exception aborts navigation with an ErrorOnSession that carries
                        // errorCallback, and the stored result is left unchanged.
                        storeResult(sessions.commitSession(readIdData.readIDSession, flow), result)
                    } catch (e: Exception) {
                        return NavigationRequest.ErrorOnSession(
                            SessionError.COMMIT,
                            e,
                            errorCallback
                        )
                    }
                }

                val nextFragment = when {
                    // When the result screen is shown, VIZProcessFinished is not tracked on this
                    // path.
                    flow.shouldShowVizResultScreen(result) -> VIZResultFragment::class.java
                    else -> {
                        // Report the end of the VIZ process
                        flow.trackReadIDEvent(VIZProcessFinished())

                        when {
                            // NFC follows only for NFC flows that have an access key and no
                            // required fallback. Every other case ends at Finish.
                            flow is NFCFlowInterface && readIdData.nfcAccessKey != null && !readIdData.isFallbackRequired -> {
                                // Report the start of the NFC process
                                flow.trackReadIDEvent(NFCProcessStarted())
                                fragmentClasses.getFragmentClass(ReflectionUtils.NFC.NFC)
                            }
                            else -> Finish::class.java
                        }
                    }
                }
                // Yields null only when the NFC fragment class lookup returns null.
                nextFragment?.let { NavigationRequest.NextToFragment(it) }
            }
        }
    }

    /**
     * Rebuilds the result around the committed session. Missing NFC chip support, document NFC
     * location and device NFC location are replaced with ChipUtils defaults. A null result
     * produces a VIZResult holding only the session and those defaults.
     */
    private fun storeResult(session: ReadIDSession?, result: VIZResult?) {
        val mrzData = result?.mrzData
        val frontCaptureResult = result?.frontCaptureResult
        val backCaptureResult = result?.backCaptureResult
        val nfcAccessKey = result?.nfcAccessKey
        val documentInfo = result?.documentInfo
        val nfcChipSupport = result?.nfcChipSupport ?: ChipUtils.defaultNFCChipSupport
        val documentNFCLocation = result?.documentNFCLocation
            ?: ChipUtils.defaultDocNfcReadInstruction.location.convertDocNFCLocation()

        val deviceNFCLocation = result?.deviceNFCLocation
            ?: ChipUtils.defaultDeviceNFCLocation

        readIdData.setResult(VIZResult(
            session,
            mrzData,
            frontCaptureResult,
            backCaptureResult,
            nfcAccessKey,
            documentInfo,
            nfcChipSupport,
            documentNFCLocation,
            deviceNFCLocation
        ))
    }

    /**
     * True when the flow requires both sides (or a QR code is required, or a fallback flow needs
     * its fallback) and either side is still missing. For example, a both-sides flow with only the
     * front captured returns true.
     */
    private fun needsVizCapture(flow: Flow, result: VIZResult?): Boolean =
        (readIdData.isQRCodeRequired ||
            flow is VIZOnlyBothSidesFlowInterface ||
            flow is NFCWithVIZBothSidesFlowInterface ||
            (flow is NFCWithVIZFallbackFlowInterface && readIdData.isFallbackRequired)
                ) && (result?.frontCaptureResult == null || result.backCaptureResult == null)

    /**
     * The second-capture reason is tracked only for both-sides flows. The instructions repository
     * decides between the animation fragment and going straight to the scan fragment.
     */
    private fun selectVizFragment(flow: Flow): Class<out Fragment> {
        if (flow is VIZOnlyBothSidesFlowInterface || flow is NFCWithVIZBothSidesFlowInterface) {
            flow.trackReadIDEvent(VIZSecondCaptureReason("both_sides_flow"))
        }
        val showInstructions = instructions.shouldShowVizInstructions(
            flow,
            readIdData.internalDocumentType
        )
        return if (showInstructions) {
            VizAnimationFragment::class.java
        } else {
            VizScanFragment::class.java
        }
    }
}
