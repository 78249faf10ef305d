/*
 * Classifies each page type as a front or back page; both visa types count as front pages.
 */
package com.pelmelin.mrz.utils

import com.pelmelin.core.configuration.PageType

/**
 * The when has no else branch, so any new PageType constant must be placed on one side here before
 * the code compiles.
 */
internal fun PageType.isFrontPage(): Boolean {
    return when (this) {
        PageType.PASSPORT_DATA_PAGE_FRONT,
        PageType.IDENTITY_CARD_TD1_FRONT,
        PageType.IDENTITY_CARD_TD2_FRONT,
        PageType.IDENTITY_CARD_FRONT,
        PageType.CNIS_FRONT,
        PageType.EU_DRIVING_LICENCE_FRONT,
        PageType.DRIVING_LICENCE_FRONT,
        PageType.MACHINE_READABLE_VISA_TYPE_A,
        PageType.MACHINE_READABLE_VISA_TYPE_B -> true
        PageType.PASSPORT_DATA_PAGE_BACK,
        PageType.IDENTITY_CARD_TD1_BACK,
        PageType.IDENTITY_CARD_TD2_BACK,
        PageType.IDENTITY_CARD_BACK,
        PageType.CNIS_BACK,
        PageType.DRIVING_LICENCE_BACK -> false
    }
}
