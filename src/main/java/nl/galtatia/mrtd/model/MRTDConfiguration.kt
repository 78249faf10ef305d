/*
 * Serializable settings bag for reading machine-readable travel documents, with every option
 * nullable so null means unset; no defaults or checks are applied here.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

class MRTDConfiguration : Serializable {
    /**
     * Each option stays null until assigned, so callers must handle the unset case themselves.
     */
    var allowedFIDs: List<Short>? = null
    var aaEnabled: Boolean? = null
    var accessControlPriority: AccessControlPriority? = null
    var bacByDefaultEnabled: Boolean? = null
    var cscaKeyStoreTypeName: String? = null
    var clientServerBaseUrl: String? = null
    var clientServerHttpRetries: Int? = null
    var clientServerHttpWaitPeriod: Int? = null
    var debugModeEnabled: Boolean? = null
    var documentType: DocumentType? = null
    var dscsEnabled: Boolean? = null
    var eaccaEnabled: Boolean? = null
    var extendedLengthAPDUEnabled: Boolean? = null
    var extendedLengthMaxBufferBlockSize: Int? = null
    var nfcMinimalIsoDepTimeout: Int? = null
    var nfcReaderModePresenceCheckDelay: Int? = null
    var paceEnabled: Boolean? = null

    enum class AccessControlPriority {
        BAC_PACE, PACE_BAC, BAC, PACE
    }

    companion object {
        /**
         * A fixed serialVersionUID lets previously serialized instances still load while the
         * fields stay compatible.
         */
        private const val serialVersionUID = 193460275L
    }
}
