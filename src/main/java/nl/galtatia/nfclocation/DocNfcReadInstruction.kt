/*
 * Pairs a document NFC location with whether the read is perpendicular.
 */
package nl.galtatia.nfclocation

import androidx.annotation.Keep

@Keep
class DocNfcReadInstruction(val location: DocNFCLocation, val isPerpendicular: Boolean = false)
