package com.pelmelin.core.events

import androidx.annotation.Keep
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType

/**
 * An event that represents the finish of a scan screen in the VIZ flow.
 *
 * @property result The result represents the reason behind the finishing.
 * @property documentType A document's type.
 * @property pageType A document's page type.
 */
@Keep
class VIZScanFinished(
    result: String,
    documentType: InternalDocumentType?,
    pageType: PageType?,
) : ReadIDEvent("viz_scan_finished") {
    /**
     * Document and page types are optional and stored only when non-null, using the collapsed
     * public strings.
     */
    init {
        addAttribute(KEY_RESULT, result)
        documentType?.let {
            addAttribute(KEY_DOCUMENT_TYPE, internalDocumentTypeToString(it))
        }
        pageType?.let {
            addAttribute(KEY_PAGE_TYPE, pageTypeToString(it))
        }
    }

    constructor(result: String) : this(result, null, null)

    /**
     * Null when constructed without a document type.
     */
    val documentType: String?
        get() = getAttribute(KEY_DOCUMENT_TYPE)

    val pageType: String?
        get() = getAttribute(KEY_PAGE_TYPE)

    val result: String
        get() = getAttribute(KEY_RESULT)!!
}
