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

/**
 * Holds no state of its own; every member reads or writes ReadIDData, so all instances share the
 * same values.
 */
@Keep
class ReadIDDataRepository {

    val readIDSession: ReadIDSession? get() = ReadIDData.getReadIDSession()

    val flow: Flow? get() = ReadIDData.getFlow()

    fun setReadIDSession(readIDSession: ReadIDSession?) {
        ReadIDData.setReadIDSession(readIDSession)
    }

    fun <T: BaseResult> getResult(type: Class<T>): T? {
        return ReadIDData.getResult(type)
    }

    fun setResult(result: BaseResult) {
        ReadIDData.setResult(result)
    }

    fun saveSessionState() {
        ReadIDData.saveReadIDSessionState()
    }

    fun restoreSessionState(shouldCheckState: Boolean = false) {
        ReadIDData.restoreReadIDSessionState(shouldCheckState)
    }

    val failure: Failure? get() = ReadIDData.getFailure()

    fun setFailure(failure: Failure?) {
        ReadIDData.setFailure(failure)
    }

    val lastPageType: PageType? get() {
        return ReadIDData.getLastPageType()
    }

    fun setLastPageType(pageType: PageType?) {
        ReadIDData.setLastPageType(pageType)
    }

    val nfcAccessKey: NFCAccessKey? get() {
        return ReadIDData.getNFCAccessKey()
    }

    val documentInfo: DocumentInfo? get() {
        return ReadIDData.getDocumentInfo()
    }

    /**
     * Key and document info are always replaced together, so passing null for one clears it even
     * if the other is set.
     */
    fun setNfcAccessData(key: NFCAccessKey?, documentInfo: DocumentInfo?) {
        ReadIDData.setNFCAccessKey(key)
        ReadIDData.setDocumentInfo(documentInfo)
    }

    val internalDocumentType: InternalDocumentType get() {
        return ReadIDData.getInternalDocumentType()
    }

    fun setInternalDocumentType(internalDocumentType: InternalDocumentType) {
        ReadIDData.setInternalDocumentType(internalDocumentType)
    }

    fun setInternalDocumentTypes(internalDocumentTypes: List<InternalDocumentType>) {
        // Passes a mutable copy, so later changes to the caller's list don't reach the stored
        // types.
        ReadIDData.setInternalDocumentTypes(internalDocumentTypes.toMutableList())
    }

    fun setSelectedInternalDocumentTypes(selectedInternalDocumentTypes: List<InternalDocumentType>) {
        ReadIDData.setSelectedInternalDocumentTypes(selectedInternalDocumentTypes)
    }

    val internalDocumentTypes: List<InternalDocumentType> get() {
        return ReadIDData.getInternalDocumentTypes()
    }

    fun resetInternalDocumentTypes() {
        ReadIDData.resetInternalDocumentTypes()
    }

    fun resetData(shouldResetResults: Boolean, shouldResetPermissions: Boolean) {
        ReadIDData.resetData(shouldResetResults, shouldResetPermissions)
    }

    /**
     * True whenever the current flow is not an NFCFlowInterface, including when no flow is set,
     * regardless of the stored flag.
     */
    val shouldPreventRemoveDocumentDialog: Boolean get() {
        return ReadIDData.shouldPreventRemoveDocumentDialog() || ReadIDData.getFlow() !is NFCFlowInterface
    }

    fun setShouldPreventRemoveDocumentDialog(value: Boolean) {
        ReadIDData.setShouldPreventRemoveDocumentDialog(value)
    }

    fun setFallbackRequired(value: Boolean) {
        ReadIDData.setFallbackRequired(value)
    }

    fun setQRCodeRequired(value: Boolean) {
        ReadIDData.setQRCodeRequired(value)
    }

    fun setManualInputUsed(value: Boolean) {
        ReadIDData.setManualInputUsed(value)
    }

    fun setHasBothVizPages(value: Boolean) {
        ReadIDData.setHasBothVizPages(value)
    }

    fun hasBothVizPages(): Boolean {
        return ReadIDData.hasBothVizPages
    }

    fun isQRCodeRequired(): Boolean {
        return ReadIDData.isQRCodeRequired
    }

    fun isManualInputUsed(): Boolean {
        return ReadIDData.isManualInputUsed
    }

    fun isFallbackRequired(): Boolean {
        return ReadIDData.isFallbackRequired
    }

    fun getAccessControlErrorCount(): Int {
        return ReadIDData.getAccessControlErrorCount()
    }

    /**
     * Read-then-write with no lock, so two concurrent calls can lose an increment.
     */
    fun increaseAccessControlErrorCount() {
        ReadIDData.setAccessControlErrorCount(ReadIDData.getAccessControlErrorCount() + 1)
    }

    /**
     * Null is passed through as a third state alongside true and false.
     */
    fun useVulkan(): Boolean? {
        return ReadIDData.useVulkan()
    }

    /**
     * Null is passed through as a third state alongside true and false.
     */
    fun useNfcUXRedesign(): Boolean? {
        return ReadIDData.useNfcUXRedesign()
    }

    fun useVideoAnimations(): Boolean {
        return ReadIDData.useVideoAnimations
    }

}
