/*
 * Derives an NFC read instruction from a bit mask of read flags.
 */
package app.document

import nl.galtatia.nfclocation.DocNFCLocation
import nl.galtatia.nfclocation.DocNfcReadInstruction

internal fun DocumentChipData.fromDocumentInfo(): DocNfcReadInstruction? {
    // Only the last mask counts; a null or empty list becomes 0, which sets no flag and so gives
    // null.
    val mask = instructionMask?.lastOrNull()
    return fromMask(BitMaskUtil.toMaskValue(mask))
}

internal fun fromMask(mask: Int): DocNfcReadInstruction? {
    // The first matching flag wins, so a mask with both ID_MIDDLE and DL_MIDDLE set yields
    // ID_CARD.
    val location = when {
        BitMaskUtil.hasFlag(mask, ReadFlags.ID_MIDDLE) -> DocNFCLocation.ID_CARD
        BitMaskUtil.hasFlag(mask, ReadFlags.DL_MIDDLE) -> DocNFCLocation.EDL
        BitMaskUtil.hasFlag(mask, ReadFlags.PASSPORT_FRONT_MIDDLE) -> DocNFCLocation.PASSPORT_FRONT_MIDDLE
        BitMaskUtil.hasFlag(mask, ReadFlags.PASSPORT_FRONT_LOW) -> DocNFCLocation.PASSPORT_FRONT_LOW
        BitMaskUtil.hasFlag(mask, ReadFlags.PASSPORT_INNER_BACK_MIDDLE) -> DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE
        else -> null
    }
    val perpendicular = BitMaskUtil.hasFlag(mask, ReadFlags.PERPENDICULAR_ANDROID)
    return location?.let { DocNfcReadInstruction(it, perpendicular) }
}
