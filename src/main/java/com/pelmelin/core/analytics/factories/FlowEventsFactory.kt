/*
 * Turns a configured Flow and its outcome into analytics models: a started-event name, a finished
 * status and a Configuration snapshot. toConfiguration reads the settings common to every Flow
 * directly. It reads capability-specific settings by safe-casting the flow to each capability
 * interface, so a field stays null when the flow does not implement that interface. Flags are
 * built by walking every Configuration.Flags entry and keeping only those whose check returns
 * true. Enum values are translated one-to-one through when expressions with no else branch, so a
 * new constant in a source enum will not compile until it is mapped here.
 */
package com.pelmelin.core.analytics.factories

import com.pelmelin.core.configuration.DocumentType
import com.pelmelin.core.configuration.ManualInputMode
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.configuration.ScreenOrientation
import com.pelmelin.core.configuration.VIZFallbackMode
import com.pelmelin.core.flows.base.DocumentTypeFlowInterface
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface
import com.pelmelin.core.flows.base.NFCWithAccessControlFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZBothSidesFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFallbackFlowInterface
import com.pelmelin.core.flows.base.NFCWithVIZFlowInterface
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.flows.base.VIZOnlyBothSidesFlowInterface
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface
import com.pelmelin.core.results.FailureReason
import nl.galtatia.analytics.models.Configuration
import nl.galtatia.analytics.models.FlowFinishedDataFlow
import nl.galtatia.analytics.models.FlowStartedDataFlow

/**
 * The name is chosen by determineFlowName, so this throws IllegalStateException for any flow that
 * matches none of its interfaces.
 */
internal fun Flow.toFlowStartedName(): FlowStartedDataFlow.Name {
    return determineFlowName(this)
}

/**
 * A null reason is read as a successful finish, and every non-null reason maps to the status of
 * the same name.
 */
internal fun toFinishedStatus(failureReason: FailureReason?): FlowFinishedDataFlow.Status {
    return failureStatus(failureReason)
}

/**
 * Each safe cast is checked on its own, so a flow that implements several capability interfaces
 * fills every matching field, while the others stay null. An allowed-types list that is present
 * but empty maps to an empty list, which differs from the null used when the flow lacks the
 * interface.
 */
internal fun Flow.toConfiguration(): Configuration {
    return Configuration(
        flags = collectEnabledFlags(this),
        backgroundTimeout = backgroundTimeout.toInt(),
        instructionsPlayCount = instructionsPlayCount,
        screenOrientation = this.screenOrientation.toConfigScreenOrientation(),
        language = language,
        allowedDocumentTypes = (this as? DocumentTypeFlowInterface)?.allowedDocumentTypes?.toAllowedDocumentTypes(),
        allowedPageTypes = (this as? VIZOnlyOnePageFlowInterface)?.allowedPageTypes?.toAllowedPageTypes(),
        allowSkipReadingAfterAttempts = (this as? NFCFlowInterface)?.allowSkipReadingAfterAttempts(),
        vizCaptureTimeout = (this as? VIZFlowInterface)?.vizCaptureTimeout?.toInt(),
        vizFallbackMode = (this as? NFCWithVIZFallbackFlowInterface)?.vizFallbackMode?.toConfigVizFallbackMode(),
        manualInputMode = (this as? NFCWithAccessControlFlowInterface)?.manualInputMode?.toConfigManualInputMode(),
    )
}

/**
 * Every check gives a Boolean?, because a failed safe cast yields null. The result keeps the
 * declaration order of Configuration.Flags.entries, and each flag appears at most once.
 */
private fun collectEnabledFlags(flow: Flow): List<Configuration.Flags> {
    val enabledFlags = mutableListOf<Configuration.Flags>()

    for (flag in Configuration.Flags.entries) {
        // This when has no else branch, so adding an entry to Configuration.Flags will not compile
        // until a check is added for it.
        val isEnabled = when (flag) {
            Configuration.Flags.READID_SESSION_PROVIDED -> flow.readIDSession != null
            Configuration.Flags.PREVENT_SESSION_COMMIT -> flow.preventSessionCommit()
            Configuration.Flags.OPAQUE_ID_SET -> !flow.opaqueID.isNullOrEmpty()
            Configuration.Flags.TLS_PINNING_ENABLED -> flow.shouldUsePinning()
            Configuration.Flags.CUSTOM_TLS_PINS_SET -> !flow.tlsPins.isNullOrEmpty()
            Configuration.Flags.APP_LEVEL_ENCRYPTION_PINS_SET ->
                !flow.applicationLevelEncryptionPins.isNullOrEmpty()

            Configuration.Flags.SHOULD_ONLY_SHOW_INSTRUCTIONS_ON_FIRST_USE ->
                flow.shouldOnlyShowInstructionsOnFirstUse()

            Configuration.Flags.SHOULD_ALLOW_SCREENSHOTS -> flow.shouldAllowScreenshots()
            Configuration.Flags.READID_TRACKER_SET -> flow.readIDTracker != null
            Configuration.Flags.SHOW_STATUS_BAR_IN_LANDSCAPE_MODE -> flow.shouldShowStatusBarInLandscapeMode

            // If the flow does not implement NFCFlowInterface, this gives null and the flag is
            // left out, not reported as false.
            Configuration.Flags.SHOULD_SHOW_INSTRUCTION_CAROUSEL ->
                // if flow supports nfc
                (flow as? NFCFlowInterface)?.shouldShowInstructionCarousel()

            Configuration.Flags.SHOULD_SHOW_DOCUMENT_SELECTION ->
                // if flow supports viz
                (flow as? VIZFlowInterface)?.shouldShowDocumentSelection()

            Configuration.Flags.SHOULD_SHOW_VIZ_CONFIRMATION ->
                (flow as? VIZFlowInterface)?.shouldShowVIZConfirmation()

            Configuration.Flags.SHOULD_SHOW_VIZ_RESULT ->
                (flow as? VIZFlowInterface)?.shouldShowVIZResult()

            Configuration.Flags.SHOULD_SHOW_NFC_RESULT ->
                (flow as? NFCFlowInterface)?.shouldShowNFCResult()

            Configuration.Flags.IS_TOUCH_TO_FOCUS_ENABLED ->
                (flow as? VIZFlowInterface)?.isTouchToFocusEnabled()

            Configuration.Flags.SHOULD_SHOW_TORCH_BUTTON ->
                (flow as? VIZFlowInterface)?.shouldShowTorchButton()

            // The comparison runs after the safe call, so a flow that is not NFCOnlyFlowInterface
            // gives null != null, which is false, never null.
            Configuration.Flags.DOCUMENT_INFO_PROVIDED ->
                (flow as? NFCOnlyFlowInterface)?.documentInfo != null

            // This reads a property, not a method, so the flag is set only when the flow is
            // NFCOnlyFlowInterface and the property is true.
            Configuration.Flags.PREVENT_CHIP_SUPPORT_DIALOG ->
                (flow as? NFCOnlyFlowInterface)?.preventChipSupportDialog

            Configuration.Flags.FAST_CAPTURE_MODE ->
                (flow as? VIZOnlyOnePageFlowInterface)?.fastCaptureMode

            // Only flows implementing NFCWithVIZFlowInterface can set this flag, and a failed cast
            // gives null, so the flag is left out.
            Configuration.Flags.SHOULD_COMMIT_SESSION_WITHOUT_NFC ->
                (flow as? NFCWithVIZFlowInterface)?.shouldCommitSessionWithoutNFC()
        }

        // Comparing with true treats both false and null as disabled. For example,
        // SHOULD_SHOW_TORCH_BUTTON on a flow that does not implement VIZFlowInterface evaluates to
        // null and is skipped.
        if (isEnabled == true) {
            enabledFlags.add(flag)
        }
    }

    return enabledFlags
}

/**
 * Branches are tested in order and the first match wins. A flow implementing both
 * NFCWithVIZFallbackFlowInterface and NFCWithVIZFlowInterface is reported as
 * NFCWithVIZFallbackFlow, so reordering these branches changes the names that get reported. A flow
 * that implements only a general interface such as VIZFlowInterface or NFCFlowInterface reaches
 * else and throws.
 */
private fun determineFlowName(flow: Flow): FlowStartedDataFlow.Name {
    return when (flow) {
        is VIZOnlyOnePageFlowInterface -> FlowStartedDataFlow.Name.VIZOnlyOnePageFlow
        is VIZOnlyBothSidesFlowInterface -> FlowStartedDataFlow.Name.VIZOnlyBothSidesFlow
        is NFCWithAccessControlFlowInterface -> FlowStartedDataFlow.Name.NFCWithAccessControlFlow
        is NFCOnlyFlowInterface -> FlowStartedDataFlow.Name.NFCOnlyFlow
        is NFCWithVIZBothSidesFlowInterface -> FlowStartedDataFlow.Name.NFCWithVIZBothSidesFlow
        is NFCWithVIZFallbackFlowInterface -> FlowStartedDataFlow.Name.NFCWithVIZFallbackFlow
        is NFCWithVIZFlowInterface -> FlowStartedDataFlow.Name.NFCWithVIZFlow
        else -> throw IllegalStateException("Flow must be of one of FlowStartedDataFlow.Name")
    }
}

/**
 * This is a one-to-one mapping. INHERIT passes through as its own value rather than being resolved
 * to a concrete orientation.
 */
private fun ScreenOrientation.toConfigScreenOrientation(): Configuration.ScreenOrientation {
    return when (this) {
        ScreenOrientation.ALLOW_ALL -> Configuration.ScreenOrientation.ALLOW_ALL
        ScreenOrientation.PORTRAIT_ONLY -> Configuration.ScreenOrientation.PORTRAIT_ONLY
        ScreenOrientation.LANDSCAPE_ONLY -> Configuration.ScreenOrientation.LANDSCAPE_ONLY
        ScreenOrientation.INHERIT -> Configuration.ScreenOrientation.INHERIT
    }
}

/**
 * Only the two fallback modes exist, so the mapping is total without an else branch.
 */
private fun VIZFallbackMode.toConfigVizFallbackMode(): Configuration.VizFallbackMode {
    return when (this) {
        VIZFallbackMode.ALWAYS_SCAN_BOTH_SIDES -> Configuration.VizFallbackMode.ALWAYS_SCAN_BOTH_SIDES
        VIZFallbackMode.AUTO -> Configuration.VizFallbackMode.AUTO
    }
}

/**
 * Each manual input mode maps to the constant of the same name, NONE included.
 */
private fun ManualInputMode.toConfigManualInputMode(): Configuration.ManualInputMode {
    return when (this) {
        ManualInputMode.NONE -> Configuration.ManualInputMode.NONE
        ManualInputMode.MRZ_ONLY -> Configuration.ManualInputMode.MRZ_ONLY
        ManualInputMode.CAN_ONLY -> Configuration.ManualInputMode.CAN_ONLY
        ManualInputMode.ALL -> Configuration.ManualInputMode.ALL
    }
}

/**
 * map keeps the order of the input list, including any duplicates, so analytics reports the types
 * exactly as they were configured.
 */
private fun List<DocumentType>.toAllowedDocumentTypes(): List<Configuration.AllowedDocumentTypes> {
    return map { docType ->
        when (docType) {
            DocumentType.PASSPORT -> Configuration.AllowedDocumentTypes.PASSPORT
            DocumentType.IDENTITY_CARD_TD1 -> Configuration.AllowedDocumentTypes.IDENTITY_CARD_TD1
            DocumentType.IDENTITY_CARD_TD2 -> Configuration.AllowedDocumentTypes.IDENTITY_CARD_TD2
            DocumentType.IDENTITY_CARD -> Configuration.AllowedDocumentTypes.IDENTITY_CARD
            DocumentType.CNIS -> Configuration.AllowedDocumentTypes.CNIS
            DocumentType.EU_DRIVING_LICENCE -> Configuration.AllowedDocumentTypes.EU_DRIVING_LICENCE
            DocumentType.DRIVING_LICENCE -> Configuration.AllowedDocumentTypes.DRIVING_LICENCE
        }
    }
}

/**
 * Like the document-type mapping, this keeps the order and duplicates of the configured page list.
 * An empty list stays empty.
 */
private fun List<PageType>.toAllowedPageTypes(): List<Configuration.AllowedPageTypes> {
    return map { pageType ->
        when (pageType) {
            PageType.PASSPORT_DATA_PAGE_FRONT -> Configuration.AllowedPageTypes.PASSPORT_DATA_PAGE_FRONT
            PageType.PASSPORT_DATA_PAGE_BACK -> Configuration.AllowedPageTypes.PASSPORT_DATA_PAGE_BACK
            PageType.IDENTITY_CARD_TD1_FRONT -> Configuration.AllowedPageTypes.IDENTITY_CARD_TD1_FRONT
            PageType.IDENTITY_CARD_TD1_BACK -> Configuration.AllowedPageTypes.IDENTITY_CARD_TD1_BACK
            PageType.IDENTITY_CARD_TD2_FRONT -> Configuration.AllowedPageTypes.IDENTITY_CARD_TD2_FRONT
            PageType.IDENTITY_CARD_TD2_BACK -> Configuration.AllowedPageTypes.IDENTITY_CARD_TD2_BACK
            PageType.IDENTITY_CARD_FRONT -> Configuration.AllowedPageTypes.IDENTITY_CARD_FRONT
            PageType.IDENTITY_CARD_BACK -> Configuration.AllowedPageTypes.IDENTITY_CARD_BACK
            PageType.CNIS_FRONT -> Configuration.AllowedPageTypes.CNIS_FRONT
            PageType.CNIS_BACK -> Configuration.AllowedPageTypes.CNIS_BACK
            PageType.EU_DRIVING_LICENCE_FRONT -> Configuration.AllowedPageTypes.EU_DRIVING_LICENCE_FRONT
            PageType.DRIVING_LICENCE_FRONT -> Configuration.AllowedPageTypes.DRIVING_LICENCE_FRONT
            PageType.DRIVING_LICENCE_BACK -> Configuration.AllowedPageTypes.DRIVING_LICENCE_BACK
            PageType.MACHINE_READABLE_VISA_TYPE_A -> Configuration.AllowedPageTypes.MACHINE_READABLE_VISA_TYPE_A
            PageType.MACHINE_READABLE_VISA_TYPE_B -> Configuration.AllowedPageTypes.MACHINE_READABLE_VISA_TYPE_B
        }
    }
}

/**
 * The null branch must stay, because the when covers FailureReason? and needs null handled to be
 * exhaustive without an else branch.
 */
private fun failureStatus(failureReason: FailureReason?): FlowFinishedDataFlow.Status {
    return when (failureReason) {
        null -> FlowFinishedDataFlow.Status.SUCCESS
        FailureReason.BACKGROUND_TIMEOUT -> FlowFinishedDataFlow.Status.BACKGROUND_TIMEOUT
        FailureReason.SESSION_EXPIRED -> FlowFinishedDataFlow.Status.SESSION_EXPIRED
        FailureReason.NFC_ERROR -> FlowFinishedDataFlow.Status.NFC_ERROR
        FailureReason.NFC_ACCESS_CONTROL_ERROR -> FlowFinishedDataFlow.Status.NFC_ACCESS_CONTROL_ERROR
        FailureReason.USER_CANCELLED -> FlowFinishedDataFlow.Status.USER_CANCELLED
        FailureReason.CAMERA_PERMISSION_DENIED -> FlowFinishedDataFlow.Status.CAMERA_PERMISSION_DENIED
        FailureReason.SSL_ERROR -> FlowFinishedDataFlow.Status.SSL_ERROR
        FailureReason.NO_CHIP -> FlowFinishedDataFlow.Status.NO_CHIP
        FailureReason.UNSUPPORTED_DOCUMENT -> FlowFinishedDataFlow.Status.UNSUPPORTED_DOCUMENT
        FailureReason.CONNECTION_ERROR -> FlowFinishedDataFlow.Status.CONNECTION_ERROR
        FailureReason.AUTHORISATION_ERROR -> FlowFinishedDataFlow.Status.AUTHORISATION_ERROR
        FailureReason.TOO_MANY_REQUESTS -> FlowFinishedDataFlow.Status.TOO_MANY_REQUESTS
        FailureReason.VIZ_CAPTURE_TIMEOUT -> FlowFinishedDataFlow.Status.VIZ_CAPTURE_TIMEOUT
        FailureReason.WRONG_DOCUMENT_TYPE -> FlowFinishedDataFlow.Status.WRONG_DOCUMENT_TYPE
        FailureReason.SERVER_SESSION_ERROR -> FlowFinishedDataFlow.Status.SERVER_SESSION_ERROR
    }
}
