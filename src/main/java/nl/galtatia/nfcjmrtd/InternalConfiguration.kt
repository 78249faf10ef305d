package nl.galtatia.nfcjmrtd

import androidx.annotation.Keep

/**
 * Reader tuning set by the host SDK: IsoDep timeouts and extended-length APDUs. Extended length
 * stays off unless enabled here (and not disabled by the request's preference).
 */
@Keep
class InternalConfiguration {
    var nfcMinimalIsoDepTimeout: Int = 0
    var nfcReaderModePresenceCheckDelay: Int = 500
    var isExtendedLengthAPDUEnabled: Boolean = false
    /**
     * Passed on to the read configuration even while extended length is off.
     */
    var extendedLengthMaxBufferBlockSize: Int = 223
}
