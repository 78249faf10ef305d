/*
 * Serializable holder of nullable values about a document read, each starting as null until set;
 * Source records whether it came from the client or the server.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

import androidx.annotation.Keep

class DocumentMetadata : Serializable {

    enum class Source {
        CLIENT,
        SERVER,
    }

    /**
     * Keep stops the Android shrinker from removing or renaming this property.
     */
    @Keep
    var accessControlLimitation: AccessControlLimitation? = null
    var accessControlSupport: String? = null
    var nfcReadLocation: NFCReadLocation? = null
    var nfcChipSupport: NFCChipSupport? = null
    var extendedLengthAPDUFallbackSupport: Boolean? = null
    var creationTimestamp: Long? = null
    var source: Source? = null

    companion object
}
