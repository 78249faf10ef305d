/*
 * Configures a scan of both document sides by delegating every document-type setting to one
 * private DocumentTypeFlow. This class keeps no values of its own, so each getter reflects the
 * delegate's state at the moment it is called.
 */
package com.pelmelin.mrz.flows

import androidx.annotation.Keep
import com.pelmelin.core.configuration.DocumentType
import com.pelmelin.core.flows.base.DocumentTypeFlow
import com.pelmelin.core.flows.base.VIZFlow
import com.pelmelin.core.flows.base.VIZOnlyBothSidesFlowInterface

/**
 * Use this flow if you want to scan both sides of the document.
 */
@Keep
class VIZOnlyBothSidesFlow : VIZFlow(), VIZOnlyBothSidesFlowInterface{
    private val documentTypeFlow = DocumentTypeFlow()

    /**
     * The property reads the delegate on every access, and the interface override below returns
     * this property, so both paths always agree.
     */
    val shouldRequirePersonalNumber: Boolean
        get() = documentTypeFlow.shouldRequirePersonalNumber()

    override fun getAllowedDocumentTypes(): List<DocumentType> =
        documentTypeFlow.allowedDocumentTypes

    override fun shouldRequirePersonalNumber(): Boolean = shouldRequirePersonalNumber

    /**
     * The spread operator passes the array on unchanged, nulls included, to the delegate.
     */
    override fun setAllowedDocumentTypes(vararg allowedDocumentTypes: DocumentType?) {
        documentTypeFlow.setAllowedDocumentTypes(*allowedDocumentTypes)
    }

    override fun setAllowedDocumentTypes(documentType: List<DocumentType>) {
        documentTypeFlow.setAllowedDocumentTypes(documentType)
    }

    override fun setShouldRequirePersonalNumber(shouldRequirePersonalNumber: Boolean) {
        documentTypeFlow.setShouldRequirePersonalNumber(shouldRequirePersonalNumber)
    }
}
