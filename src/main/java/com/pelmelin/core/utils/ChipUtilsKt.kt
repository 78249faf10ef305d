/*
 * Converts a chip location reported by the location library's DocNFCLocation into the SDK's own
 * DocumentNFCLocation result type through a single extension function.
 */
package com.pelmelin.core.utils

import androidx.annotation.Keep
import com.pelmelin.core.results.DocumentNFCLocation
import nl.galtatia.nfclocation.DocNFCLocation

@Keep
fun DocNFCLocation.convertDocNFCLocation(): DocumentNFCLocation {
    // The when has no else branch, so a new library constant breaks compilation until it is mapped
    // here.
    return when (this) {
        DocNFCLocation.PASSPORT_FRONT_MIDDLE -> DocumentNFCLocation.PASSPORT_FRONT_MIDDLE
        DocNFCLocation.PASSPORT_FRONT_LOW -> DocumentNFCLocation.PASSPORT_FRONT_LOW
        DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE -> DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE
        DocNFCLocation.ID_CARD -> DocumentNFCLocation.IDENTITY_CARD_MIDDLE
        DocNFCLocation.EDL -> DocumentNFCLocation.EU_DRIVING_LICENCE_MIDDLE
    }
}
