/*
 * Works out which page types a VIZ flow should ask for, and maps page types to title strings.
 * resolvePageTypes builds the list from the allowed internal document types and the page already
 * captured, if any, and resolveFirstPageType takes its head. The private mappings give each
 * document type its first or its following page.
 */
package com.pelmelin.mrz.utils

import androidx.annotation.StringRes
import com.pelmelin.core.R
import com.pelmelin.core.configuration.DocumentType
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.flows.base.DocumentTypeFlowInterface
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.VIZFlowInterface
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface

internal object PageTypeResolver {
    fun resolvePageTypes(flow: Flow?, allowedInternalDocumentTypes: List<InternalDocumentType>, pageType: PageType?): List<PageType> {
        // A null flow, or one that is not a VIZFlowInterface, throws before any list is built.
        if (flow !is VIZFlowInterface) {
            throw IllegalStateException("Flow needs to be an instance of VIZFlowInterface!")
        }

        val pageTypes = mutableListOf<PageType>()
        // Single-page flows keep those of their own allowed page types whose document type is
        // allowed; the pageType argument is not consulted on this path.
        if (flow is VIZOnlyOnePageFlowInterface) {
            flow.allowedPageTypes.filterTo(pageTypes) { allowedInternalDocumentTypes.contains(InternalDocumentType.fromPageType(it)) }
        } else {
            // With no captured page, each allowed type adds its first page, so [PASSPORT, CNIS]
            // gives [PASSPORT_DATA_PAGE_FRONT, CNIS_FRONT]; return@forEach skips the other types
            // like continue.
            allowedInternalDocumentTypes.forEach {
                pageTypes += when {
                    pageType == null -> it.toFrontPageType()
                    // With a given page, only its own document type yields the next page
                    it == InternalDocumentType.fromPageType(pageType) -> it.toBackPageType()
                    else -> return@forEach
                }
            }
            // Only toBackPageType yields IDENTITY_CARD_TD1_FRONT, so IDENTITY_CARD_FRONT is
            // appended only after a TD1 page, and only when the flow also allows the IDENTITY_CARD
            // document type.
            val hasIdentityCardTD1Front = pageTypes.contains(PageType.IDENTITY_CARD_TD1_FRONT)
            if (hasIdentityCardTD1Front && (flow as? DocumentTypeFlowInterface)?.allowedDocumentTypes?.contains(DocumentType.IDENTITY_CARD) == true) {
                pageTypes += PageType.IDENTITY_CARD_FRONT
            }
        }
        // The list is copied with toList, and an empty result throws, so resolveFirstPageType can
        // call first() without its own empty check.
        return pageTypes.toList().apply {
            if (isEmpty()) {
                throw IllegalStateException("Allowed page types should not be empty!")
            }
        }
    }

    fun resolveFirstPageType(flow: Flow?, allowedInternalDocumentTypes: List<InternalDocumentType>, pageType: PageType?): PageType =
        resolvePageTypes(flow, allowedInternalDocumentTypes, pageType).first()

    /**
     * Visa types reach the else branch and throw; in this direction TD1 and generic identity cards
     * map to their FRONT pages.
     */
    private fun InternalDocumentType.toBackPageType(): PageType = when (this) {
        InternalDocumentType.PASSPORT -> PageType.PASSPORT_DATA_PAGE_BACK
        InternalDocumentType.IDENTITY_CARD_TD1 -> PageType.IDENTITY_CARD_TD1_FRONT
        InternalDocumentType.IDENTITY_CARD_TD2 -> PageType.IDENTITY_CARD_TD2_BACK
        InternalDocumentType.IDENTITY_CARD -> PageType.IDENTITY_CARD_FRONT
        InternalDocumentType.CNIS -> PageType.CNIS_BACK
        InternalDocumentType.EU_DRIVING_LICENCE -> PageType.DRIVING_LICENCE_BACK
        InternalDocumentType.DRIVING_LICENCE -> PageType.DRIVING_LICENCE_BACK
        else -> throw IllegalStateException("Unexpected InternalDocumentType: $this")
    }

    /**
     * Exhaustive without else, so every internal document type has a first page; TD1 and generic
     * identity cards start with their BACK pages.
     */
    private fun InternalDocumentType.toFrontPageType(): PageType = when (this) {
        InternalDocumentType.PASSPORT -> PageType.PASSPORT_DATA_PAGE_FRONT
        InternalDocumentType.IDENTITY_CARD_TD1 -> PageType.IDENTITY_CARD_TD1_BACK
        InternalDocumentType.IDENTITY_CARD_TD2 -> PageType.IDENTITY_CARD_TD2_FRONT
        InternalDocumentType.IDENTITY_CARD -> PageType.IDENTITY_CARD_BACK
        InternalDocumentType.CNIS -> PageType.CNIS_FRONT
        InternalDocumentType.EU_DRIVING_LICENCE -> PageType.EU_DRIVING_LICENCE_FRONT
        InternalDocumentType.DRIVING_LICENCE -> PageType.DRIVING_LICENCE_FRONT
        InternalDocumentType.MACHINE_READABLE_VISA_TYPE_A -> PageType.MACHINE_READABLE_VISA_TYPE_A
        InternalDocumentType.MACHINE_READABLE_VISA_TYPE_B -> PageType.MACHINE_READABLE_VISA_TYPE_B
    }

    /**
     * A null page type gets the generic front-of-document title, and several page types share one
     * string, such as all identity card and CNIS fronts.
     */
    @StringRes
    fun getPageTypeTitleResId(pageType: PageType?): Int = when (pageType) {
        null -> R.string.readid_front_of_document
        PageType.PASSPORT_DATA_PAGE_FRONT -> R.string.readid_photo_page
        PageType.PASSPORT_DATA_PAGE_BACK -> R.string.readid_back_of_photo_page
        PageType.IDENTITY_CARD_TD1_FRONT,
        PageType.IDENTITY_CARD_TD2_FRONT,
        PageType.IDENTITY_CARD_FRONT,
        PageType.CNIS_FRONT -> R.string.readid_identity_card_front
        PageType.IDENTITY_CARD_TD1_BACK,
        PageType.IDENTITY_CARD_TD2_BACK,
        PageType.IDENTITY_CARD_BACK,
        PageType.CNIS_BACK -> R.string.readid_identity_card_back
        PageType.EU_DRIVING_LICENCE_FRONT,
        PageType.DRIVING_LICENCE_FRONT -> R.string.readid_driving_licence_front
        PageType.DRIVING_LICENCE_BACK -> R.string.readid_driving_licence_back
        PageType.MACHINE_READABLE_VISA_TYPE_A,
        PageType.MACHINE_READABLE_VISA_TYPE_B -> R.string.readid_visa
    }
}
