/*
 * Holds the process-wide mutable state of a document-reading session in a single object: the
 * active Flow, the internal document types, the NFC access key, the failure, UI flags, typed
 * results and a stack of saved ReadIDSession states. Setting readIDSession empties that stack,
 * copies the flow's opaqueID onto the new session and pushes its first saved state. resetData
 * reloads document info and the key from an NFC-only flow before calling
 * resetInternalDocumentTypes, which needs that key for such a flow. It then rolls the session back
 * to its first saved state and clears flags and results. No access here is synchronized.
 */
package com.pelmelin.core

import androidx.annotation.Keep
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.flows.base.DocumentTypeFlowInterface
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface
import com.pelmelin.core.results.BaseResult
import com.pelmelin.core.results.Failure
import com.pelmelin.core.utils.LogUtils
import nl.galtatia.mrtd.model.ReadIDSession

@Keep
object ReadIDData {
    private const val TAG = "ReadIDData"

    const val VERSION_NAME = "4.123.0"

    const val INTERNAL_SETTING_INTEGER_MINIMUM_ISO_DEP_TIMEOUT =
        "integer_setting_minimum_iso_dep_timeout"
    const val INTERNAL_SETTING_DEFAULT_MINIMUM_ISO_DEP_TIMEOUT = 30000

    const val INTERNAL_SETTING_INTEGER_EXTENDED_LENGTH_MAX_BUFFER_BLOCK_SIZE =
        "integer_setting_extended_length_max_buffer_block_size"
    const val INTERNAL_SETTING_DEFAULT_EXTENDED_LENGTH_MAX_BUFFER_BLOCK_SIZE = 0

    const val INTERNAL_SETTING_BOOLEAN_EAC_CA_ENABLED =
        "boolean_setting_eac_ca_enabled"
    const val INTERNAL_SETTING_DEFAULT_EAC_CA_ENABLED = true

    const val INTERNAL_SETTING_BOOLEAN_AA_ENABLED =
        "boolean_setting_aa_enabled"
    const val INTERNAL_SETTING_DEFAULT_AA_ENABLED = true

    private var flow: Flow? = null

    fun getFlow(): Flow? = flow

    fun setFlow(flow: Flow) {
        this.flow = flow
    }

    /**
     * The list starts as just PASSPORT. The setter below copies elements into this same list
     * object, so anyone already holding the list sees the new contents.
     */
    internal var internalDocumentTypes: MutableList<InternalDocumentType> = mutableListOf(InternalDocumentType.PASSPORT)
        private set

    internal fun setInternalDocumentTypes(internalDocumentTypes: List<InternalDocumentType>) {
        this.internalDocumentTypes.clear()
        for (type in internalDocumentTypes) {
            this.internalDocumentTypes.add(type)
        }
    }

    private var selectedInternalDocumentTypes: MutableList<InternalDocumentType>? = null

    internal fun setSelectedInternalDocumentTypes(list: List<InternalDocumentType>?) {
        // Stores a copy, so later changes to the caller's list do not reach it; null means no
        // selection.
        selectedInternalDocumentTypes = list?.toList()?.toMutableList()
    }

    /**
     * The getter reads index 0, so it throws if the list is empty. The setter turns the list into
     * exactly one entry.
     */
    internal var internalDocumentType: InternalDocumentType
        get() = internalDocumentTypes[0]
        set(value) {
            internalDocumentTypes.clear()
            internalDocumentTypes.add(value)
        }

    private var nfcAccessKey: NFCAccessKey? = null

    internal fun getNFCAccessKey(): NFCAccessKey? = nfcAccessKey

    internal fun setNFCAccessKey(nfcAccessKey: NFCAccessKey?) {
        this.nfcAccessKey = nfcAccessKey
    }

    private val readIDSessionStates = mutableListOf<ReadIDSession.ReadIDSessionState>()
    var readIDSession: ReadIDSession? = null
        /**
         * The order matters: clearing the states first means the state saved at the end becomes
         * the first entry, which resetData later restores. A null session saves nothing and leaves
         * the stack empty.
         */
        internal set(value) {
            readIDSessionStates.clear()

            field = value
            flow?.opaqueID?.let {
                // Here readIDSession reads the field just assigned, so the ID goes onto the new
                // session.
                readIDSession?.opaqueId = it
            }

            saveReadIDSessionState()
        }

    internal var lastPageType: PageType? = null
    internal var documentInfo: DocumentInfo? = null

    private var failure: Failure? = null

    internal fun getFailure(): Failure? = failure

    fun setFailure(failure: Failure?) {
        this.failure = failure
    }

    internal var isQRCodeRequired = false
    internal var hasBothVizPages = false
    internal var isFallbackRequired = false
    internal var isManualInputUsed = false
    internal var useVideoAnimations = false
    internal var useComposeAnimations = false

    private var useNfcUXRedesign: Boolean? = null

    internal fun useNfcUXRedesign(): Boolean? = useNfcUXRedesign

    internal fun setUseNfcUXRedesign(useNfcUXRedesign: Boolean?) {
        this.useNfcUXRedesign = useNfcUXRedesign
    }

    internal var accessControlErrorCount = 0

    private var shouldPreventRemoveDocumentDialog = false

    internal fun shouldPreventRemoveDocumentDialog(): Boolean = shouldPreventRemoveDocumentDialog

    internal fun setShouldPreventRemoveDocumentDialog(shouldPreventRemoveDocumentDialog: Boolean) {
        this.shouldPreventRemoveDocumentDialog = shouldPreventRemoveDocumentDialog
    }

    private var useVulkan: Boolean? = null

    internal fun useVulkan(): Boolean? = useVulkan

    internal fun setUseVulkan(useVulkan: Boolean?) {
        this.useVulkan = useVulkan
    }

    private val results = mutableListOf<BaseResult>()

    fun <T : BaseResult> getResult(clazz: Class<T>): T? {
        // isInstance also matches subclasses. Since setResult replaces only exact-class matches, a
        // parent and a subclass result can both be stored, and a query for the parent returns
        // whichever was added first.
        val result = results.firstOrNull { clazz.isInstance(it) }
        return if (result != null)
            clazz.cast(result)
        else
            null
    }

    fun <T : BaseResult> setResult(result: T) {
        results.removeAll { it.javaClass == result.javaClass }
        results.add(result)
    }

    /**
     * Resets all available data for action input from the fallback case
     */
    internal fun resetData(cancel: Boolean, fallback: Boolean) {
        LogUtils.i(TAG, "Reset data")
        // Reset some flags
        if (fallback) {
            // Only the fallback case drops the user's selection, which lets
            // resetInternalDocumentTypes derive types from the flow again.
            selectedInternalDocumentTypes = null
        }
        lastPageType = null
        val flow = this.flow
        if (flow is NFCOnlyFlowInterface) {
            documentInfo = flow.documentInfo
            nfcAccessKey = flow.getNFCAccessKey()
        } else {
            documentInfo = null
            nfcAccessKey = null
        }
        // This runs after the NFC access key is reloaded from the flow, so for an NFC-only flow it
        // reads the flow's current key.
        resetInternalDocumentTypes()
        // With true, the session returns to its earliest saved state and the stack keeps only that
        // state.
        restoreReadIDSessionState(true)
        isManualInputUsed = false
        shouldPreventRemoveDocumentDialog = false

        // Re-initialize some flags for readID
        isQRCodeRequired = false
        hasBothVizPages = false
        isFallbackRequired = false

        // clean the result
        results.clear()

        // Failure and the access-control error count survive a reset unless it is a cancel.
        if (cancel) {
            failure = null
            accessControlErrorCount = 0
        }
    }

    /**
     * Sources are tried in order: the selected list, document types, page types, then the NFC key.
     * A null flow with no selection leaves the list unchanged.
     */
    internal fun resetInternalDocumentTypes() {
        val selectedInternalDocumentTypes = selectedInternalDocumentTypes
        val flow = flow
        if (selectedInternalDocumentTypes != null) {
            // This uses a copy of the selected list, not the list object itself.
            internalDocumentTypes = selectedInternalDocumentTypes.toMutableList()
        } else if (flow is DocumentTypeFlowInterface) {
            internalDocumentTypes = InternalDocumentType.fromDocumentTypes(flow.allowedDocumentTypes).toMutableList()
        } else if (flow is VIZOnlyOnePageFlowInterface) {
            internalDocumentTypes = InternalDocumentType.fromPageTypes(flow.allowedPageTypes).toMutableList()
        } else if (flow is NFCOnlyFlowInterface) {
            // Throws IllegalStateException when no key is set; otherwise the list becomes the
            // single type mapped from the key's documentType.
            checkNotNull(nfcAccessKey) { "NFC access key is not set!" }.also { internalDocumentType = InternalDocumentType.fromDocumentType(it.documentType) }
        } else if (flow != null) {
            // Any other flow type is rejected.
            throw IllegalStateException("Unexpected flow: ${flow.javaClass.simpleName}")
        }
    }

    /**
     * First drops the newest saved state, then restores another one. Example: with [S0,S1,S2] and
     * false, S2 is dropped, S1 is restored and [S0,S1] remains. With true, S0 is restored and only
     * [S0] remains. Starting from [S0] alone, the drop empties the stack and nothing is restored.
     */
    internal fun restoreReadIDSessionState(returnFirstState: Boolean) {
        if (readIDSessionStates.isNotEmpty()) {
            readIDSessionStates.removeAt(readIDSessionStates.lastIndex)
        }

        if (readIDSessionStates.isNotEmpty()) {
            val state = if (returnFirstState) {
                readIDSessionStates.first()
            } else {
                readIDSessionStates.last()
            }

            readIDSession?.restoreState(state)

            if (returnFirstState) {
                readIDSessionStates.clear()
                readIDSessionStates.add(state)
            }
        }
    }

    internal fun saveReadIDSessionState() {
        // Pushes onto the stack that restoreReadIDSessionState pops; nothing is added while no
        // session is set.
        readIDSession?.let { readIDSessionStates.add(it.saveState()) }
    }
}
