/*
 * Holds everything one NFC chip read needs: the session, access key, access-control and
 * extended-length choices, trusted certificate stores and whether resuming is allowed. Its
 * constructor is internal, so only code in this module creates it. Most settings are read through
 * getters over the wrapped MRTDConfiguration.
 */
package nl.galtatia.nfcjmrtd

import androidx.annotation.Keep

import nl.galtatia.cert.TrustedCertStore
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.ReadIDSession

import org.jmrtd.AccessKeySpec

@Keep
class MRTDReadRequest internal constructor(
    internal val readIDSession: ReadIDSession,
    internal val accessKeySpec: AccessKeySpec,
    internal val accessControlOption: MRTDReadRequestBuilder.AccessControlOption,
    internal val extendedLengthAPDUPreference: MRTDReadRequestBuilder.ExtendedLengthAPDUPreference,
    private val mrtdConfiguration: MRTDConfiguration,
    internal val trustedCertStores: Collection<TrustedCertStore>,
    internal val cscaKeyStoreType: String?,
    internal val allowResumeNFCReading: Boolean
) {
    internal val configuration: MRTDConfiguration
        get() = mrtdConfiguration

    internal val allowedFIDs: List<Short>?
        get() = mrtdConfiguration.allowedFIDs
    internal val documentType: DocumentType?
        get() = mrtdConfiguration.documentType
    /**
     * Unset configuration values fall back to 0 here and in the next two getters, so a null block
     * size yields 0.
     */
    internal val extendedLengthMaxBufferBlockSize: Int
        get() = mrtdConfiguration.extendedLengthMaxBufferBlockSize ?: 0
    internal val nfcMinimalIsoDepTimeout: Int
        get() = mrtdConfiguration.nfcMinimalIsoDepTimeout ?: 0
    internal val nfcReaderModePresenceCheckDelay: Int
        get() = mrtdConfiguration.nfcReaderModePresenceCheckDelay ?: 0
    /**
     * Unset flags read as false, so each feature stays off unless the configuration sets it.
     */
    internal val isAAEnabled: Boolean
        get() = mrtdConfiguration.aaEnabled ?: false
    internal val isBACByDefaultEnabled: Boolean
        get() = mrtdConfiguration.bacByDefaultEnabled ?: false
    internal val isDSCSEnabled: Boolean
        get() = mrtdConfiguration.dscsEnabled ?: false
    internal val isDebugModeEnabled: Boolean
        get() = mrtdConfiguration.debugModeEnabled ?: false
    internal val isEACCAEnabled: Boolean
        get() = mrtdConfiguration.eaccaEnabled ?: false
    internal val isExtendedLengthAPDUEnabled: Boolean
        get() = mrtdConfiguration.extendedLengthAPDUEnabled ?: false
    /**
     * Reads paceEnabled, so a null value means PACE is not preferred over BAC.
     */
    internal val isPACEPreferredOverBAC: Boolean
        get() = mrtdConfiguration.paceEnabled ?: false
}
