/*
 * Gives injectable, instance-style access to the shared ReadIDData store: session, flow, results,
 * failure, NFC access data, document type selection, error count and feature flags. Nearly every
 * member delegates straight to ReadIDData, so all instances read and write the same state. Only
 * two members add logic: setNfcAccessData writes two fields together, and
 * shouldPreventRemoveDocumentDialog combines a stored flag with the current flow's type.
 */
package com.pelmelin.core.repositories

import androidx.annotation.Keep
import com.pelmelin.core.ReadIDData
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.core.results.BaseResult
import com.pelmelin.core.results.Failure
import nl.galtatia.mrtd.model.ReadIDSession

@Keep
class ReadIDDataRepository {

    var readIDSession: ReadIDSession?
        get() = ReadIDData.readIDSession
        set(readIDSession) {
            ReadIDData.readIDSession = readIDSession
        }

    val flow: Flow? get() = ReadIDData.getFlow()


    /**
     * The class token picks which stored result to return, and the nullable return lets callers
     * see that none is available for that type.
     */
    fun <T: BaseResult> getResult(type: Class<T>): T? {
        return ReadIDData.getResult(type)
    }

    fun setResult(result: BaseResult) {
        ReadIDData.setResult(result)
    }

    fun saveSessionState() {
        ReadIDData.saveReadIDSessionState()
    }

    /**
     * The default of false is passed through, so callers that omit the argument get the unchecked
     * restore.
     */
    fun restoreSessionState(shouldCheckState: Boolean = false) {
        ReadIDData.restoreReadIDSessionState(shouldCheckState)
    }

    val failure: Failure? get() = ReadIDData.getFailure()

    fun setFailure(failure: Failure?) {
        ReadIDData.setFailure(failure)
    }

    var lastPageType: PageType?
        get() {
            return ReadIDData.lastPageType
        }
        set(pageType) {
            ReadIDData.lastPageType = pageType
        }

    val nfcAccessKey: NFCAccessKey? get() {
        return ReadIDData.getNFCAccessKey()
    }

    val documentInfo: DocumentInfo? get() {
        return ReadIDData.documentInfo
    }

    /**
     * The key and the document info are written together so they describe the same document.
     * documentInfo is stored as given, including null.
     */
    fun setNfcAccessData(key: NFCAccessKey?, documentInfo: DocumentInfo?) {
        ReadIDData.setNFCAccessKey(key)
        ReadIDData.documentInfo = documentInfo
    }

    var internalDocumentType: InternalDocumentType
        get() {
            return ReadIDData.internalDocumentType
        }
        set(internalDocumentType) {
            ReadIDData.internalDocumentType = internalDocumentType
        }

    fun setSelectedInternalDocumentTypes(selectedInternalDocumentTypes: List<InternalDocumentType>) {
        ReadIDData.setSelectedInternalDocumentTypes(selectedInternalDocumentTypes)
    }

    /**
     * The setter stores a fresh copy made with toMutableList, so later changes to the caller's
     * list do not reach the stored list.
     */
    var internalDocumentTypes: List<InternalDocumentType>
        get() {
            return ReadIDData.internalDocumentTypes
        }
        set(internalDocumentTypes) {
            ReadIDData.setInternalDocumentTypes(internalDocumentTypes.toMutableList())
        }

    fun resetInternalDocumentTypes() {
        ReadIDData.resetInternalDocumentTypes()
    }

    fun resetData(shouldResetResults: Boolean, shouldResetPermissions: Boolean) {
        ReadIDData.resetData(shouldResetResults, shouldResetPermissions)
    }

    /**
     * This is true if the stored flag is set, or if the current flow is not an NFCFlowInterface. A
     * null flow also counts, because null !is X is true. For example, with the flag false and no
     * flow, the result is still true.
     */
    val shouldPreventRemoveDocumentDialog: Boolean get() {
        return ReadIDData.shouldPreventRemoveDocumentDialog() || ReadIDData.getFlow() !is NFCFlowInterface
    }

    fun setShouldPreventRemoveDocumentDialog(value: Boolean) {
        ReadIDData.setShouldPreventRemoveDocumentDialog(value)
    }

    var isFallbackRequired: Boolean
        get() = ReadIDData.isFallbackRequired
        set(value) {
            ReadIDData.isFallbackRequired = value
        }

    var isQRCodeRequired: Boolean
        get() = ReadIDData.isQRCodeRequired
        set(value) {
            ReadIDData.isQRCodeRequired = value
        }

    var manualInputUsed: Boolean
        get() = ReadIDData.isManualInputUsed
        set(value) {
            ReadIDData.isManualInputUsed = value
        }

    var hasBothVizPages: Boolean
        get() = ReadIDData.hasBothVizPages
        set(value) {
            ReadIDData.hasBothVizPages = value
        }

    fun getAccessControlErrorCount(): Int {
        return ReadIDData.accessControlErrorCount
    }

    /**
     * This is a read-modify-write on the shared counter that getAccessControlErrorCount reads;
     * nothing here resets it.
     */
    fun increaseAccessControlErrorCount() {
        ReadIDData.accessControlErrorCount++
    }

    /**
     * The nullable Boolean is returned unchanged, so callers can tell null apart from false.
     */
    fun useVulkan(): Boolean? {
        return ReadIDData.useVulkan()
    }

    fun useNfcUXRedesign(): Boolean? {
        return ReadIDData.useNfcUXRedesign()
    }

    fun useVideoAnimations(): Boolean {
        return ReadIDData.useVideoAnimations
    }

}
