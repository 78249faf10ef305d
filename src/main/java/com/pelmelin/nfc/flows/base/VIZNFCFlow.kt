/*
 * Extends the NFC settings from NFCFlow with VIZ and document-type settings but stores none of
 * them itself. Each getter and setter forwards to one of two private objects, a VIZFlow or a
 * DocumentTypeFlow. A setter and its matching getter always reach the same object, so a value set
 * here is read back from that object's state. Only the personal-number and allowed-document-type
 * settings go to DocumentTypeFlow; all the others go to VIZFlow.
 */
package com.pelmelin.nfc.flows.base

import androidx.annotation.Keep

import com.pelmelin.core.configuration.DocumentType
import com.pelmelin.core.configuration.VIZConfirmationScreenConfiguration
import com.pelmelin.core.configuration.VIZResultScreenConfiguration
import com.pelmelin.core.flows.base.DocumentTypeFlow
import com.pelmelin.core.flows.base.VIZFlow
import com.pelmelin.core.flows.base.VIZNFCFlowInterface

@Keep
abstract class VIZNFCFlow internal constructor() : NFCFlow(), VIZNFCFlowInterface {

    /**
     * Each flow creates its own VIZFlow and DocumentTypeFlow, so these settings are not shared
     * between flow instances.
     */
    private val vizFlow = VIZFlow()
    private val documentTypeFlow = DocumentTypeFlow()

    override fun getVIZConfirmationScreenConfiguration(): VIZConfirmationScreenConfiguration {
        return vizFlow.getVIZConfirmationScreenConfiguration()
    }

    override fun getVIZResultScreenConfiguration(): VIZResultScreenConfiguration {
        return vizFlow.getVIZResultScreenConfiguration()
    }

    override fun isTouchToFocusEnabled(): Boolean {
        return vizFlow.isTouchToFocusEnabled()
    }

    override fun getVizCaptureTimeout(): Long {
        return vizFlow.getVizCaptureTimeout()
    }

    override fun shouldPlayShutterSound(): Boolean {
        return vizFlow.shouldPlayShutterSound()
    }

    /**
     * Unlike the getters around it, this one reads from documentTypeFlow, the same object that
     * setShouldRequirePersonalNumber writes to.
     */
    override fun shouldRequirePersonalNumber(): Boolean {
        return documentTypeFlow.shouldRequirePersonalNumber()
    }

    override fun shouldShowDocumentSelection(): Boolean {
        return vizFlow.shouldShowDocumentSelection()
    }

    override fun shouldShowTorchButton(): Boolean {
        return vizFlow.shouldShowTorchButton()
    }

    override fun shouldShowVIZConfirmation(): Boolean {
        return vizFlow.shouldShowVIZConfirmation()
    }

    override fun shouldShowVIZResult(): Boolean {
        return vizFlow.shouldShowVIZResult()
    }

    override fun setTouchToFocusEnabled(touchToFocusEnabled: Boolean) {
        vizFlow.setTouchToFocusEnabled(touchToFocusEnabled)
    }

    override fun setVizCaptureTimeout(vizCaptureTimeout: Long) {
        vizFlow.setVizCaptureTimeout(vizCaptureTimeout)
    }

    override fun setShouldPlayShutterSound(shouldPlayShutterSound: Boolean) {
        vizFlow.setShouldPlayShutterSound(shouldPlayShutterSound)
    }

    override fun setShouldRequirePersonalNumber(shouldRequirePersonalNumber: Boolean) {
        documentTypeFlow.setShouldRequirePersonalNumber(shouldRequirePersonalNumber)
    }

    override fun setShouldShowDocumentSelection(shouldShowDocumentSelection: Boolean) {
        vizFlow.setShouldShowDocumentSelection(shouldShowDocumentSelection)
    }

    override fun setShouldShowTorchButton(shouldShowTorchButton: Boolean) {
        vizFlow.setShouldShowTorchButton(shouldShowTorchButton)
    }

    override fun setShouldShowVIZConfirmation(shouldShowVIZConfirmation: Boolean) {
        vizFlow.setShouldShowVIZConfirmation(shouldShowVIZConfirmation)
    }

    override fun setShouldShowVIZResult(shouldShowVIZResult: Boolean) {
        vizFlow.setShouldShowVIZResult(shouldShowVIZResult)
    }

    /**
     * Returns whatever documentTypeFlow holds, which reflects the last list given to either setter
     * overload.
     */
    override fun getAllowedDocumentTypes(): List<DocumentType> {
        return documentTypeFlow.allowedDocumentTypes
    }

    /**
     * Turns the varargs into a list and passes it to the list overload, so both overloads store
     * the setting the same way. A call with no arguments passes an empty list.
     */
    override fun setAllowedDocumentTypes(vararg allowedDocumentTypes: DocumentType) {
        setAllowedDocumentTypes(allowedDocumentTypes.toList())
    }

    override fun setAllowedDocumentTypes(allowedDocumentTypes: List<DocumentType>) {
        documentTypeFlow.allowedDocumentTypes = allowedDocumentTypes
    }
}
