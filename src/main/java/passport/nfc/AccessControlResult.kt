/*
 * Captures one access-control attempt as a serializable snapshot. The public constructor takes the
 * access type and the full AccessControlStatus, and the companion helpers pick out only the
 * verdict and reason code that belong to that type. These are stored next to the reader status.
 */
package passport.nfc

import java.io.Serializable

import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.AccessControlStatus.ReasonCode
import nl.galtatia.mrtd.model.AccessControlStatus.Verdict
import nl.galtatia.mrtd.model.AccessControlType

class AccessControlResult private constructor(
    private val accessType: AccessControlType,
    val verdict: Verdict,
    val reasonCode: ReasonCode,
    val readerStatus: ReaderStatus
) : Serializable {

    /**
     * BAC and BAP both read the bac fields. UNKNOWN, or any type not listed, yields
     * Verdict.UNKNOWN and ReasonCode.UNKNOWN.
     */
    constructor(
        type: AccessControlType,
        accessControlStatus: AccessControlStatus,
        readerStatus: ReaderStatus
    ) : this(
        type,
        verdictOf(type, accessControlStatus),
        reasonOf(type, accessControlStatus),
        readerStatus
    )

    companion object {

        private fun verdictOf(
            type: AccessControlType,
            status: AccessControlStatus
        ): Verdict = when (type) {
            AccessControlType.BAC,
            AccessControlType.BAP -> status.bac

            AccessControlType.PACE -> status.pace

            AccessControlType.TA -> status.eacta

            AccessControlType.UNKNOWN -> Verdict.UNKNOWN

            else -> Verdict.UNKNOWN
        }

        // If the status holds a null reason for the chosen type, the trailing elvis turns it into
        // ReasonCode.UNKNOWN, so reasonCode is never null.
        private fun reasonOf(
            type: AccessControlType,
            status: AccessControlStatus
        ): ReasonCode = when (type) {
            AccessControlType.BAC,
            AccessControlType.BAP -> status.bacReason

            AccessControlType.PACE -> status.paceReason

            AccessControlType.TA -> status.eactaReason

            AccessControlType.UNKNOWN -> ReasonCode.UNKNOWN

            else -> ReasonCode.UNKNOWN
        } ?: ReasonCode.UNKNOWN
    }
}
