/*
 * Describes a chip-authentication challenge and the request that fetches it from the connector.
 * createBlindedCaRequest builds an HTTP request whose JSON body carries the session id and the
 * Base64 DG14 contents, encrypted when a certificate is given. parseChallenge reads the server's
 * JSON reply into a ChipAuthChallenge with a decoded key id, public key and challenge bytes.
 */
package app.nfc.client

import android.util.Base64
import android.util.Log
import app.http.HttpRequest
import org.jmrtd.Util
import http.body.RequestBody
import nl.galtatia.iddoc.connector.api.ChipAuthenticationChallenge
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import app.multipart.JsonPart
import app.multipart.MimePart
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.math.BigInteger
import java.net.MalformedURLException
import java.net.URL
import java.security.cert.Certificate
import org.json.JSONException
import org.json.JSONObject

internal class ChipAuthChallenge(
    override val keyId: BigInteger?,
    override val oid: String,
    override val ephemeralPublicKey: ByteArray,
    override val challenge: ByteArray,
) : ChipAuthenticationChallenge {

    override fun toString(): String =
        "Params [keyId: $keyId, oid: $oid, ephemeralPublicKey: $ephemeralPublicKey, challenge: $challenge]"

    companion object {
        /**
         * Only builds the request; sending it and passing the reply to parseChallenge is left to
         * the caller.
         */
        @Throws(IOException::class)
        fun createBlindedCaRequest(
            connectorConfiguration: ConnectorConfiguration,
            sessionId: String?,
            dg14Contents: ByteArray?,
            certificate: Certificate?,
        ): HttpRequest {
            val baseURL = connectorConfiguration.baseURL

            var actualUrl = baseURL
            try {
                // If resolving the path against the base URL fails, the error is only logged and
                // the request goes to the base URL unchanged.
                actualUrl = URL(baseURL, "getBlindedCAParameters")
            } catch (e: MalformedURLException) {
                Log.e("ChipAuthChallengeImpl", "We should not be able to reach this point with a bad base URL", e)
            }

            var httpRequestBody: RequestBody = ChipAuthBody(sessionId, dg14Contents)

            // With a certificate, the JSON body is wrapped by MimeRequestCryptoUtil.encryptPart;
            // without one, it is sent as plain JSON.
            if (certificate != null) {
                httpRequestBody = MimeRequestCryptoUtil.encryptPart(httpRequestBody, certificate)
            }

            return HttpRequest(actualUrl, connectorConfiguration, httpRequestBody)
        }

        fun parseChallenge(response: MimePart): ChipAuthChallenge? {
            // The response must be a JsonPart. Any other type fails this cast outside the try, so
            // it throws instead of returning null.
            val jsonPart = (response as JsonPart).getJson()
            return try {
                val keyIdStr = jsonPart.getString("keyId")
                // A keyId given as the text "null" means no key id, so keyId stays null.
                val keyIdStrOrNull = if (keyIdStr == "null") null else keyIdStr
                val oid = jsonPart.getString("oid")
                val pcdPublicKeyBytes = jsonPart.getString("pcdPublicKeyBytes")
                val challengeBytes = jsonPart.getString("challengeBytes")

                // keyId is itself Base64 text, and Util.os2i reads its decoded bytes as a
                // BigInteger.
                val keyId = if (keyIdStrOrNull != null) Util.os2i(Base64.decode(keyIdStrOrNull, 0)) else null
                val actPubKeyBytes = Base64.decode(pcdPublicKeyBytes, Base64.DEFAULT)
                val actChallenge = Base64.decode(challengeBytes, Base64.DEFAULT)
                ChipAuthChallenge(keyId, oid, actPubKeyBytes, actChallenge)
            } catch (exception: JSONException) {
                Log.e("ChipAuthChallengeImpl", "Invalid JSON received", exception)
                null
            }
        }
    }

    private class ChipAuthBody(
        private val sessionId: String?,
        private val dg14Contents: ByteArray?,
    ) : RequestBody {
        override fun getHeaders(): Map<String, String> = hashMapOf("Content-Type" to "application/json")

        /**
         * The writer is closed in finally, which also closes the given stream. A JSON failure is
         * logged and rethrown as IOException.
         */
        override fun writeTo(outputStream: OutputStream) {
            var writer: OutputStreamWriter? = null
            try {
                val json = JSONObject()
                json.put("sessionId", sessionId)
                json.put("dg14Contents", Base64.encodeToString(dg14Contents, Base64.NO_WRAP))

                writer = OutputStreamWriter(outputStream)
                writer.write(json.toString())
                writer.flush()
            } catch (exception: JSONException) {
                Log.e("ChipAuthChallengeImpl", "Unable to serialize to JSON", exception)
                throw IOException("Error writing JSON", exception)
            } finally {
                writer?.close()
            }
        }
    }
}
