/*
 * Groups status-code count entries into four independent lists. Each list starts empty and is
 * filled in place because its reference cannot be reassigned.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

class NFCCommunicationStatusCodeCounts : Serializable {
    val accessControl: MutableList<NFCCommunicationStatusCodeCount> = ArrayList()
    val ldsBuffering: MutableList<NFCCommunicationStatusCodeCount> = ArrayList()
    val verification: MutableList<NFCCommunicationStatusCodeCount> = ArrayList()
    val document: MutableList<NFCCommunicationStatusCodeCount> = ArrayList()

    companion object {
        private const val serialVersionUID = 564966L
    }
}
