/*
 * Records the outcome of three access control protocols, PACE, BAC and EAC-TA, each as a Verdict,
 * a ReasonCode and that protocol's own data, plus the credential types used. The primary
 * constructor passes its arguments through setPACE, setBAC and setEACTA in its init block, so
 * construction and later updates apply the same checks. The is...Present and is...Succeeded
 * properties read the flags of whichever Verdict is currently stored.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable
import java.security.spec.KeySpec

import org.jmrtd.AccessKeySpec
import org.jmrtd.lds.PACEInfo
import org.jmrtd.protocol.BACResult
import org.jmrtd.protocol.EACTAResult
import org.jmrtd.protocol.PACEResult

/**
 * Result of an access control protocol (PACE, BAC, EACTA).
 */
class AccessControlStatus @JvmOverloads constructor(
    paceVerdict: Verdict,
    paceReason: ReasonCode,
    paceKeySpec: AccessKeySpec?,
    paceInfo: PACEInfo?,
    paceResult: PACEResult?,
    bacVerdict: Verdict,
    bacReason: ReasonCode,
    bacKeySpec: AccessKeySpec?,
    bacResult: BACResult?,
    eactaVerdict: Verdict,
    eactaReason: ReasonCode,
    eactaResult: EACTAResult?,
    credentialTypesUsed: List<AccessCredentialType>? = null
) : Serializable {

    /**
     * Only PRESENT_SUCCEEDED counts as succeeded, and both UNKNOWN and NOT_PRESENT report the
     * protocol as absent.
     */
    enum class Verdict(val isPresent: Boolean, val isSucceeded: Boolean) {
        UNKNOWN(false, false),
        NOT_PRESENT(false, false),
        PRESENT_NOT_PERFORMED(true, false),
        PRESENT_FAILED(true, false),
        PRESENT_SUCCEEDED(true, true)
    }

    /**
     * This and the five properties below are recomputed on each read, so they follow later setter
     * calls.
     */
    val isBACPresent: Boolean
        get() = bac.isPresent

    val isBACSucceeded: Boolean
        get() = bac.isSucceeded

    val isEACTAPresent: Boolean
        get() = eacta.isPresent

    val isEACTASucceeded: Boolean
        get() = eacta.isSucceeded

    val isPACEPresent: Boolean
        get() = pace.isPresent

    val isPACESucceeded: Boolean
        get() = pace.isSucceeded

    enum class ReasonCode {
        UNKNOWN,
        SUCCEEDED,
        PRESENCE_DETECTED,
        NOT_SUPPORTED,
        UNEXPECTED_EXCEPTION_FAILURE,
        UNSUPPORTED_KEY_TYPE_FAILURE,
        READ_ERROR_CONFIG_FAILURE,
        USING_ALTERNATIVE_CONTROL,
        INSUFFICIENT_CREDENTIALS
    }

    enum class AccessCredentialType {
        NONE, UNKNOWN, BAC, BAP, CAN
    }

    /**
     * JvmName gives Java callers getters such as getPACE and getBACReason instead of getPace. The
     * private setters mean that the three set methods are the only way to change these fields.
     */
    @get:JvmName("getPACE")
    var pace: Verdict = Verdict.UNKNOWN
        private set
    @get:JvmName("getBAC")
    var bac: Verdict = Verdict.UNKNOWN
        private set
    @get:JvmName("getEACTA")
    var eacta: Verdict = Verdict.UNKNOWN
        private set
    @get:JvmName("getPACEReason")
    var paceReason: ReasonCode = ReasonCode.UNKNOWN
        private set
    @get:JvmName("getBACReason")
    var bacReason: ReasonCode = ReasonCode.UNKNOWN
        private set
    @get:JvmName("getEACTAReason")
    var eactaReason: ReasonCode = ReasonCode.UNKNOWN
        private set
    var triedPACEKey: AccessKeySpec? = null
        private set
    var triedBACKey: AccessKeySpec? = null
        private set
    @get:JvmName("getPACEInfo")
    var paceInfo: PACEInfo? = null
        private set
    @get:JvmName("getPACEResult")
    var paceResult: PACEResult? = null
        private set
    @get:JvmName("getBACResult")
    var bacResult: BACResult? = null
        private set
    @get:JvmName("getEACTAResult")
    var eactaResult: EACTAResult? = null
        private set
    /**
     * Unlike the fields above, this has a public setter, and none of the three protocol setters
     * touches it.
     */
    var credentialTypesUsed: List<AccessCredentialType>? = null

    @Throws(IllegalArgumentException::class)
    fun setPACE(
        v: Verdict,
        reasonCode: ReasonCode,
        paceKeySpec: KeySpec?,
        paceInfo: PACEInfo?,
        paceResult: PACEResult?
    ) {
        // A KeySpec that is neither null nor an AccessKeySpec raises IllegalArgumentException
        // before any field is assigned, so a rejected call leaves the earlier PACE state as it
        // was.
        require(paceKeySpec == null || paceKeySpec is AccessKeySpec) {
            "Was expecting an access key spec (PACE)"
        }
        this.pace = v
        this.paceReason = reasonCode
        this.triedPACEKey = paceKeySpec as AccessKeySpec?
        this.paceInfo = paceInfo
        this.paceResult = paceResult
    }

    @Throws(IllegalArgumentException::class)
    fun setBAC(v: Verdict, reasonCode: ReasonCode, bacKeySpec: KeySpec?, bacResult: BACResult?) {
        // Same check as setPACE; the constructor already types its key as AccessKeySpec, so only
        // direct callers can fail here.
        require(bacKeySpec == null || bacKeySpec is AccessKeySpec) {
            "Was expecting an access key spec (BAC)"
        }
        this.bac = v
        this.bacReason = reasonCode
        this.triedBACKey = bacKeySpec as AccessKeySpec?
        this.bacResult = bacResult
    }

    fun setEACTA(v: Verdict, reasonCode: ReasonCode, eactaResult: EACTAResult?) {
        this.eacta = v
        this.eactaReason = reasonCode
        this.eactaResult = eactaResult
    }

    override fun hashCode(): Int {
        // The fields are hashed as a list, so their order fixes the result.
        return listOf(
            bac, bacReason, eactaReason, eactaResult,
            eacta, pace, paceReason, triedBACKey, bacReason,
            credentialTypesUsed
        ).hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (javaClass != other.javaClass) return false
        val that = other as AccessControlStatus
        // paceInfo, paceResult, bacResult and triedPACEKey are not compared, so statuses differing
        // only in those are equal.
        return bac == that.bac
                && bacReason == that.bacReason
                && eacta == that.eacta
                && eactaReason == that.eactaReason
                && eactaResult == that.eactaResult
                && pace == that.pace
                && paceReason == that.paceReason
                && triedBACKey == that.triedBACKey
                && credentialTypesUsed == that.credentialTypesUsed
    }

    override fun toString(): String =
        "AccessControlStatus[bac: $bac, pace: $pace, eacTA: $eacta, " +
                "credentialTypesUsed: ${toString(credentialTypesUsed)}]"

    companion object {
        private const val serialVersionUID: Long = 1223379260619466063L

        /**
         * Null and empty lists both give an empty string; a list of BAC and CAN gives "BAC,CAN".
         */
        private fun toString(list: List<AccessCredentialType>?): String =
            list?.takeIf { it.isNotEmpty() }?.joinToString(",") ?: ""
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so this block must stay
     * below the declarations; placed above them, the UNKNOWN and null defaults would overwrite the
     * constructor's values.
     */
    init {
        setPACE(paceVerdict, paceReason, paceKeySpec, paceInfo, paceResult)
        setBAC(bacVerdict, bacReason, bacKeySpec, bacResult)
        setEACTA(eactaVerdict, eactaReason, eactaResult)
        this.credentialTypesUsed = credentialTypesUsed
    }

    /**
     * Sets every verdict and reason to UNKNOWN and every key, info, result and credential list to
     * null.
     */
    constructor() : this(
        Verdict.UNKNOWN, ReasonCode.UNKNOWN, null, null, null,
        Verdict.UNKNOWN, ReasonCode.UNKNOWN, null, null,
        Verdict.UNKNOWN, ReasonCode.UNKNOWN, null
    )
}
