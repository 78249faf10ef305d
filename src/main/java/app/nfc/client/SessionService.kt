/*
 * Sends session-scoped calls to the connector server and reports each result through a success or
 * error handler. Every request is built by newRequest from the configured base URL and carries the
 * session JWT as a bearer value in a custom header. Except for the NFC location and analytics
 * calls, the body is encrypted when a server certificate is set. The three metadata calls reject
 * sessions that are no longer uncommitted, and they store the round-trip time and a timeout flag
 * in the session's API metadata, creating those objects on first use. Failures while building a
 * request go to the error handler rather than being thrown.
 */
package app.nfc.client

import android.util.Log
import app.http.ApiException
import app.http.HttpRequest
import app.multipart.JsonPart
import app.multipart.RawPart
import app.multipart.TextPart
import app.nfc.request.EdlInformationRequest
import app.nfc.request.IcaoInformationRequest
import app.nfc.request.NfcLocationRequest
import http.body.LogMessageBody
import http.body.ObjectBody
import http.body.RequestBody
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.mrtd.model.API
import nl.galtatia.mrtd.model.api.APICall
import nl.galtatia.mrtd.model.api.Metadata
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler
import java.io.IOException
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.security.cert.Certificate

internal class SessionService(
    private val connectorConfiguration: ConnectorConfiguration,
    private val certificate: Certificate?,
) {

    /**
     * Each getter here creates its missing API, Metadata or APICall object and stores it on the
     * session, so later calls update the same record.
     */
    private fun ensureApi(readIdSession: ConnectorReadIDSession): API =
        readIdSession.api ?: API().also { readIdSession.api = it }

    private fun getMetadataOf(readIdSession: ConnectorReadIDSession): Metadata =
        ensureApi(readIdSession).metadata ?: Metadata().also { ensureApi(readIdSession).metadata = it }

    private fun getDeviceInfoCall(readIdSession: ConnectorReadIDSession): APICall =
        getMetadataOf(readIdSession).getDeviceInfo ?: APICall().also { getMetadataOf(readIdSession).getDeviceInfo = it }

    private fun getDocumentInfoCall(readIdSession: ConnectorReadIDSession): APICall =
        getMetadataOf(readIdSession).getDocumentInfo ?: APICall().also { getMetadataOf(readIdSession).getDocumentInfo = it }

    /**
     * Any status other than UNCOMMITTED counts as committed. Such sessions get an error without
     * any request being sent.
     */
    private fun isCommitted(readIdSession: ConnectorReadIDSession): Boolean =
        readIdSession.commitStatus != Committable.CommitStatus.UNCOMMITTED

    /**
     * On a text reply, the body is parsed as an integer and passed to successHandler; for example,
     * "3" gives 3. Non-numeric text or another part type goes to errorHandler.
     */
    @Throws(IOException::class)
    private fun postNfcLocation(
        body: RequestBody,
        jwtToken: String,
        readIdSession: ConnectorReadIDSession,
        successHandler: SuccessHandler<Any?>,
        errorHandler: ErrorHandler,
    ) {
        val request = newRequest("metadata/device/nfclocation", body, "text/plain")
        // The JWT goes in the custom session header, not the standard Authorization header.
        request.addHeader(X_GALTATIA_SESSION_AUTH_HEADER, request.bearerAuth(jwtToken))

        // Taken just before sending, so the device-info duration covers the round trip up to the
        // response callback.
        val sendTime = System.currentTimeMillis()

        request.executeAsync().andThen(
            { response ->
                getDeviceInfoCall(readIdSession).apply {
                    duration = System.currentTimeMillis() - sendTime
                    timeout = false
                }

                when (response) {
                    is TextPart -> try {
                        successHandler.onSuccess(response.text.toInt())
                    } catch (nfe: NumberFormatException) {
                        errorHandler.onError(IllegalStateException("Unexpected response: expected integer text"))
                    }

                    else -> errorHandler.onError(IllegalStateException("Unexpected response: expected text"))
                }
            },
        ) { throwable: Throwable ->
            if (throwable is SocketTimeoutException) {
                // The timeout flag is recorded before the handlers run; a later successful reply
                // resets it to false.
                getDeviceInfoCall(readIdSession).timeout = true
            }
            // A 404 is reported as success with null, so callers must accept a null result. Every
            // other failure goes to errorHandler.
            if (throwable is ApiException && throwable.statusCode == 404) {
                successHandler.onSuccess(null)
            } else {
                errorHandler.onError(throwable)
            }
        }
    }

    @Throws(IOException::class)
    fun newRequest(path: String, body: RequestBody?, responseContentType: String): HttpRequest {
        val baseURL = connectorConfiguration.baseURL

        var url = baseURL
        try {
            url = URL(baseURL, path)
        } catch (e: MalformedURLException) {
            Log.e("SessionService", "We should not be able to reach this point with a bad base URL", e)
        }

        return HttpRequest(url, connectorConfiguration, body, arrayOf(responseContentType))
    }

    fun sendNfcLocation(
        readIDSession: ConnectorReadIDSession,
        jwtToken: String,
        request: NfcLocationRequest,
        successHandler: SuccessHandler<Any?>,
        errorHandler: ErrorHandler,
    ) {
        if (isCommitted(readIDSession)) {
            errorHandler.onError(IllegalStateException("Unable to get metadata for committed session"))
            return
        }
        try {
            // If ObjectBody construction or postNfcLocation throws, including its declared
            // IOException, the exception is routed to errorHandler.
            val body = ObjectBody(request)
            postNfcLocation(body, jwtToken, readIDSession, successHandler, errorHandler)
        } catch (exception: Exception) {
            errorHandler.onError(exception)
        }
    }

    fun fetchEdlInformation(
        readIDSession: ConnectorReadIDSession,
        jwtToken: String,
        request: EdlInformationRequest,
        successHandler: SuccessHandler<Any?>,
        errorHandler: ErrorHandler,
    ) {
        if (isCommitted(readIDSession)) {
            errorHandler.onError(IllegalStateException("Unable to get metadata for committed session"))
            return
        }

        try {
            // ObjectBody serializes the request object. With a certificate,
            // MimeRequestCryptoUtil.encryptPart wraps it before the URL is built.
            var body: RequestBody = ObjectBody(request)

            // Use encryption if certificate is supplied
            val serverCertificate = certificate
            if (serverCertificate != null) {
                body = MimeRequestCryptoUtil.encryptPart(body, serverCertificate)
            }

            val httpRequest = newRequest("metadata/document/edl/information", body, "application/octet-stream")

            // Set custom timeouts
            httpRequest.setTimeouts(500, 1500)

            // Authenticate the call with the session JWT token
            httpRequest.addHeader(X_GALTATIA_SESSION_AUTH_HEADER, httpRequest.bearerAuth(jwtToken))

            val sendTime = System.currentTimeMillis()
            httpRequest.executeAsync().andThen(
                { response ->
                    getDocumentInfoCall(readIDSession).apply {
                        duration = System.currentTimeMillis() - sendTime
                        timeout = false
                    }

                    // Only a RawPart reply counts as success, and its raw content is handed over.
                    // Any other part type is an error.
                    if (response is RawPart) {
                        successHandler.onSuccess(response.getContent())
                    } else {
                        errorHandler.onError(IllegalStateException("Response is not a byte array"))
                    }
                },
            ) { throwable: Throwable ->
                if (throwable is SocketTimeoutException) {
                    // Unlike postNfcLocation, a 404 here gets no special handling; every failure,
                    // timeouts included, reaches errorHandler.
                    getDocumentInfoCall(readIDSession).timeout = true
                }
                errorHandler.onError(throwable)
            }
        } catch (exception: Exception) {
            errorHandler.onError(exception)
        }
    }

    /**
     * Same flow as fetchEdlInformation, but against the ICAO information path, with the same
     * timeouts, encryption and document-info record.
     */
    fun fetchIcaoInformation(
        readIDSession: ConnectorReadIDSession,
        jwtToken: String,
        request: IcaoInformationRequest,
        successHandler: SuccessHandler<Any?>,
        errorHandler: ErrorHandler,
    ) {
        if (isCommitted(readIDSession)) {
            errorHandler.onError(IllegalStateException("Unable to get metadata for committed session"))
            return
        }

        try {
            var body: RequestBody = ObjectBody(request)

            // Use encryption if certificate is supplied
            val serverCertificate = certificate
            if (serverCertificate != null) {
                body = MimeRequestCryptoUtil.encryptPart(body, serverCertificate)
            }

            val httpRequest = newRequest("metadata/document/icao/information", body, "application/octet-stream")

            // Set custom timeouts
            httpRequest.setTimeouts(500, 1500)

            // Authenticate the call with the session JWT token
            httpRequest.addHeader(X_GALTATIA_SESSION_AUTH_HEADER, httpRequest.bearerAuth(jwtToken))

            val sendTime = System.currentTimeMillis()
            httpRequest.executeAsync().andThen(
                { response ->
                    getDocumentInfoCall(readIDSession).apply {
                        duration = System.currentTimeMillis() - sendTime
                        timeout = false
                    }

                    if (response is RawPart) {
                        successHandler.onSuccess(response.getContent())
                    } else {
                        errorHandler.onError(IllegalStateException("Response is not a byte array"))
                    }
                },
            ) { throwable: Throwable ->
                if (throwable is SocketTimeoutException) {
                    getDocumentInfoCall(readIDSession).timeout = true
                }
                errorHandler.onError(throwable)
            }
        } catch (exception: Exception) {
            errorHandler.onError(exception)
        }
    }

    /**
     * Commits the session: posts what was read and answers with the session as the server
     * interpreted it.
     */
    fun commit(
        jwtToken: String,
        session: org.json.JSONObject,
        successHandler: SuccessHandler<org.json.JSONObject>,
        errorHandler: ErrorHandler,
    ) {
        // The session JSON is written as UTF-8 bytes with a JSON content type, then encrypted when
        // a certificate is set.
        try {
            val body = object : RequestBody {
                override fun getHeaders(): Map<String, String> = mapOf("Content-Type" to "application/json")
                override fun writeTo(outputStream: java.io.OutputStream) {
                    outputStream.write(session.toString().toByteArray(Charsets.UTF_8))
                }
            }
            var requestBody: RequestBody = body
            certificate?.let { requestBody = MimeRequestCryptoUtil.encryptPart(body, it) }
            val httpRequest = newRequest("commit", requestBody, "application/json")
            httpRequest.addHeader(X_GALTATIA_SESSION_AUTH_HEADER, httpRequest.bearerAuth(jwtToken))
            // A JsonPart reply is passed on as the server's view of the session. Any other part
            // type, or a failed request, goes to errorHandler.
            httpRequest.executeAsync().andThen({ response ->
                if (response is JsonPart) {
                    successHandler.onSuccess(response.getJson())
                } else {
                    errorHandler.onError(IllegalStateException("Commit response is not JSON"))
                }
            }) { throwable -> errorHandler.onError(throwable) }
        } catch (exception: Exception) {
            errorHandler.onError(exception)
        }
    }

    /**
     * The result of executeAsync is ignored, the body is never encrypted, and only failures while
     * building the request are logged.
     */
    fun postAnalyticsEvent(jwtToken: String, logMessage: LogMessage) {
        try {
            val httpRequest = newRequest("analytics/events", LogMessageBody(logMessage), "application/json")
            httpRequest.addHeader(X_GALTATIA_SESSION_AUTH_HEADER, httpRequest.bearerAuth(jwtToken))
            httpRequest.executeAsync()
        } catch (exception: Exception) {
            Log.e("SessionService", "Unable to post analytics log message", exception)
        }
    }

    companion object {
        /**
         * Custom header that carries the bearer-formatted session JWT on every request built in
         * this class.
         */
        private const val X_GALTATIA_SESSION_AUTH_HEADER = "X-Galtatia-Session-Authorization"
    }
}
