/*
 * Holds one active-authentication challenge parsed from a JSON object. The challenge bytes are
 * Base64-decoded, and the local time it was received is kept so the object can tell whether it has
 * run out.
 */
package app.nfc.client

import android.util.Base64
import nl.galtatia.iddoc.connector.api.ActiveAuthenticationChallenge
import org.json.JSONObject
import java.io.Serializable

internal class ActiveAuthChallenge private constructor(
    override val sessionId: String,
    override val challenge: ByteArray,
    private val expiryTime: Long,
    private val receivedAt: Long,
    private val jwtToken: String?,
) : ActiveAuthenticationChallenge, Serializable {
    // Two minutes of margin before the expiry time
    private fun expiryThreshold(): Long = expiryTime - 120000L

    /**
     * Expired once the milliseconds since receipt reach expiryTime minus 120000. For example,
     * expiryTime 300000 expires 180000 ms after receipt, and a missing expiryTime (0) counts as
     * expired at once.
     */
    fun isExpired(): Boolean {
        val elapsed = System.currentTimeMillis() - receivedAt
        return elapsed >= expiryThreshold()
    }

    fun getJwtToken(): String? = jwtToken

    companion object {
        fun parse(challenge: JSONObject, receivedAt: Long): ActiveAuthChallenge = ActiveAuthChallenge(
            sessionId = challenge.optString("sessionId"),
            challenge = Base64.decode(challenge.optString("challenge"), Base64.DEFAULT),
            expiryTime = challenge.optLong("expiryTime", 0),
            jwtToken = challenge.optString("jwtToken"),
            receivedAt = receivedAt,
        )
    }
}
