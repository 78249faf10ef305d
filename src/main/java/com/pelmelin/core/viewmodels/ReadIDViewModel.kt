/*
 * Picks the first screen of a reading session from the flow stored in ReadIDDataRepository and
 * exposes flow-derived settings to the UI. getStartingFragment first runs initFlow, which copies
 * the flow's session into the repository, and for NFC-only flows its access data too. It then
 * sends the flow-started analytics event and branches on the flow type to a VIZ or NFC fragment
 * class. With no flow it records a session-expired failure and returns null. The other members
 * read the same repository and fall back to defaults when no flow is set.
 */
package com.pelmelin.core.viewmodels

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.analytics.FlowAnalyticsManager
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.NFCProcessStarted
import com.pelmelin.core.events.VIZProcessStarted
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.fragments.BaseFragment
import com.pelmelin.core.repositories.FailureRepository
import com.pelmelin.core.repositories.FragmentClassRepository
import com.pelmelin.core.repositories.InstructionsRepository
import com.pelmelin.core.repositories.NFCInfoRepository
import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.ReflectionUtils

import nl.galtatia.mrtd.model.ReadIDSession

@Keep
internal class ReadIDViewModel(
    private val readIDDataRepository: ReadIDDataRepository = ServiceLocator.readIDDataRepository,
    private val fragmentClassRepository: FragmentClassRepository = ServiceLocator.fragmentClassRepository,
    private val instructionsRepository: InstructionsRepository = ServiceLocator.instructionsRepository,
    private val nfcInfoRepository: NFCInfoRepository = ServiceLocator.nfcInfoRepository,
    private val failureRepository: FailureRepository = ServiceLocator.failureRepository
) : ViewModel() {

    /**
     * False when no flow is set.
     */
    val allowScreenshots: Boolean
        get() = readIDDataRepository.flow?.shouldAllowScreenshots() ?: false

    fun getStartingFragment(): Class<out Fragment?>? {
        val flow: Flow? = initFlow()

        // The started event is sent only when the flow already carries a session id.
        val sessionId: String? = flow?.readIDSession?.sessionId
        if (flow != null && sessionId != null) {
            FlowAnalyticsManager.sendFlowStartedEvent(sessionId, flow)
        }

        // VIZFlowInterface is tested first, so a flow implementing both interfaces takes the VIZ
        // path.
        if (flow is VIZFlowInterface) {
            return getVizFragment(flow)
        } else if (flow is NFCOnlyFlowInterface) {
            return getNfcFragment(flow)
        } else {
            // A flow of any other type throws IllegalStateException here; only a missing flow
            // reaches the failure below.
            if (flow != null) {
                error("Unexpected flow: " + flow.javaClass.simpleName)
            }

            failureRepository.updateFailure(
                FailureReason.SESSION_EXPIRED,
                Screen.DOCUMENT_SELECTION
            )
            return null
        }
    }

    private fun getVizFragment(flow: Flow?): Class<out BaseFragment?>? {
        check(flow is VIZFlowInterface) { "Flow needs to be an instance of VIZFlowInterface!" }

        flow.readIDTracker?.trackEvent(VIZProcessStarted())

        // Without a session the loading screen comes first. Otherwise document selection wins over
        // the instructions animation, which wins over the plain VIZ scan.
        if (flow.readIDSession == null) {
            return fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.LOADING)
        }
        if (flow.shouldShowDocumentSelection()) {
            return fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.DOCUMENT_SELECTION)
        }
        if (instructionsRepository.shouldShowVizInstructions(flow, readIDDataRepository.internalDocumentType)) {
            return fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ_ANIMATION)
        }
        return fragmentClassRepository.getFragmentClass(ReflectionUtils.VIZ.VIZ)
    }

    private fun getNfcFragment(flow: Flow?): Class<out BaseFragment?>? {
        check(flow is NFCOnlyFlowInterface) { "Flow needs to be an instance of NFCOnlyFlowInterface!" }

        flow.readIDTracker?.trackEvent(NFCProcessStarted())

        // As in the VIZ path, a missing session leads to the loading screen instead of reading.
        if (flow.readIDSession == null) {
            return fragmentClassRepository.getFragmentClass(ReflectionUtils.NFC.LOADING)
        }
        return fragmentClassRepository.getFragmentClass(ReflectionUtils.NFC.NFC)
    }

    /**
     * Does nothing until a session is in the repository, such as after initFlow has copied it from
     * the flow.
     */
    fun preloadDeviceNFCLocation() {
        val readIDSession: ReadIDSession? = readIDDataRepository.readIDSession
        if (readIDSession != null) {
            nfcInfoRepository.preloadDeviceNFCLocation(readIDSession)
        }
    }

    private fun initFlow(): Flow? {
        val flow: Flow? = readIDDataRepository.flow
        if (flow != null) {
            val readIDSession: ReadIDSession? = flow.readIDSession
            // A flow without a session leaves any session already in the repository in place.
            if (readIDSession != null) {
                readIDDataRepository.readIDSession = readIDSession
            }

            if (flow is NFCOnlyFlowInterface) {
                readIDDataRepository.setNfcAccessData(
                    flow.getNFCAccessKey(), flow.documentInfo
                )
            }

            // Runs on every call that finds a flow, so each start resets the internal document
            // types.
            readIDDataRepository.resetInternalDocumentTypes()
        }
        return flow
    }

    /**
     * Returns the flow's resources when present, and a new default UIResources when there is no
     * flow or the flow supplies none.
     */
    fun getUIResources(): UIResources {
        val flow: Flow? = readIDDataRepository.flow
        if (flow != null) {
            val uiResources: UIResources? = flow.getUIResources()
            if (uiResources != null) {
                return uiResources
            }
        }
        return UIResources()
    }

    fun shouldShowRemoveDocumentDialog(): Boolean {
        return !readIDDataRepository.shouldPreventRemoveDocumentDialog
    }

    /**
     * False when no flow is set.
     */
    internal fun shouldShowStatusBarInLandscapeMode(): Boolean {
        val flow: Flow? = readIDDataRepository.flow
        return flow?.shouldShowStatusBarInLandscapeMode ?: false
    }
}
