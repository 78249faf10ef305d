/*
 * Holds the Active Authentication configuration together with the challenge sent and the response
 * returned. Both byte arrays are copied when the object is built, so later changes to the caller's
 * arrays do not reach it.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Objects

import nl.galtatia.mrtd.util.Hex

/** Holds the results of AA.  */
class ActiveAuthenticationResult(
    @get:JvmName("getAAConfig")
    val aaConfig: AAConfig?,
    challenge: ByteArray?,
    response: ByteArray?
) : Serializable {

    /**
     * Copied again on every read through getChallenge, so callers never get the stored array
     * itself.
     */
    private val internalChallenge: ByteArray? = challenge?.copyOf()

    /** the response produced by the document  */
    val response: ByteArray? = response?.copyOf()

    fun getChallenge(): ByteArray? = internalChallenge?.copyOf()

    /**
     * Arrays are compared by content, and a null array equals only another null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as ActiveAuthenticationResult
        return aaConfig == that.aaConfig
                && internalChallenge.contentEquals(that.internalChallenge)
                && response.contentEquals(that.response)
    }

    /**
     * Null arrays contribute 0 to the hash.
     */
    override fun hashCode(): Int =
        Objects.hash(aaConfig, internalChallenge?.contentHashCode() ?: 0, response?.contentHashCode() ?: 0)

    override fun toString(): String =
        "ActiveAuthenticationResult [aaConfig=$aaConfig" +
                ", challenge=${Hex.encode(internalChallenge)}" +
                ", response=${Hex.encode(response)}]"

    companion object {
        private const val serialVersionUID: Long = 7107642987735114426
    }
}
