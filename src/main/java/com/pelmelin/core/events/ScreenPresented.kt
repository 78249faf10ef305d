package com.pelmelin.core.events

import androidx.annotation.Keep
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType

/**
 * An event that represents the presentation of a screen in the SDK.
 *
 * @property documentType A document's type.
 * @property pageType A document's page type.
 * @property screen The presented screen's name.
 */
@Keep
class ScreenPresented @JvmOverloads constructor(
    screen: String,
    documentType: InternalDocumentType? = null,
    pageType: PageType? = null,
) : ReadIDEvent("screen_presented") {
    /**
     * Only the screen is mandatory. Document and page types are added only when known, mapped to
     * their public strings.
     */
    init {
        addAttribute(KEY_SCREEN, screen)
        // Absent types leave their keys out entirely, which is why those getters are nullable.
        documentType?.let {
            addAttribute(KEY_DOCUMENT_TYPE, internalDocumentTypeToString(it))
        }
        pageType?.let {
            addAttribute(KEY_PAGE_TYPE, pageTypeToString(it))
        }
    }

    val documentType: String?
        get() = getAttribute(KEY_DOCUMENT_TYPE)

    val pageType: String?
        get() = getAttribute(KEY_PAGE_TYPE)

    val screen: String
        get() = getAttribute(KEY_SCREEN)!!
}
