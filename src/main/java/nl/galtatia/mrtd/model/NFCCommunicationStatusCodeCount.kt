package nl.galtatia.mrtd.model

import java.io.Serializable

/**
 * An NFC status code and its number of occurrences.
 */
class NFCCommunicationStatusCodeCount(
    val statusCode: String,
    var count: Int = 0
) : Serializable {
    companion object {
        private const val serialVersionUID = 564965L
    }
}
