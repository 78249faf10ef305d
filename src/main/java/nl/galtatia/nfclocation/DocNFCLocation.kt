package nl.galtatia.nfclocation

import androidx.annotation.Keep

/** Where to hold the phone on the document to reach its chip. */
@Keep
enum class DocNFCLocation { PASSPORT_FRONT_LOW, PASSPORT_FRONT_MIDDLE, PASSPORT_INNER_BACK_MIDDLE, EDL, ID_CARD }
