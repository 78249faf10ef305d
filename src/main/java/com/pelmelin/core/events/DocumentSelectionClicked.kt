package com.pelmelin.core.events

import androidx.annotation.Keep
import com.pelmelin.core.configuration.InternalDocumentType

/**
 * An event that represents the document type getting selected.
 *
 * @property documentType Document's type.
 */
@Keep
class DocumentSelectionClicked (internalDocumentType: InternalDocumentType) : ReadIDEvent("document_selection_clicked") {
    init {
        // Stores the mapped public string, so TD1, TD2 and CNIS selections all arrive as
        // "identity_card".
        addAttribute(KEY_DOCUMENT_TYPE, internalDocumentTypeToString(internalDocumentType))
    }

    val documentType: String
        get() = getAttribute(KEY_DOCUMENT_TYPE)!!
}
