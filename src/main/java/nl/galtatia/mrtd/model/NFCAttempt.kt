/*
 * Immutable serializable record of one attempt's access-control priority, extended-length flag and
 * timestamp, each possibly null.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

class NFCAttempt(
    val accessControlPriority: MRTDConfiguration.AccessControlPriority?,
    val extendedLengthEnabled: Boolean?,
    val timestamp: Long?
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
