/*
 * Obtains a ReadIDSession by running server calls in a fixed order inside one coroutine: fetch the
 * client configuration, apply it to the shared AnalyticsConfiguration, check the server
 * certificate against the configured pins, fetch one active authentication challenge, then build
 * the session. The two network calls use HttpRequest callbacks wrapped in suspendCoroutine, so the
 * steps read top to bottom and any throwable ends the chain. Success and failure are both posted
 * to the Handler given at construction, which is the main looper by default. The companion start
 * makes a new manager for every call, so the only state shared between sessions is the
 * AnalyticsConfiguration object.
 */
package app.nfc.client

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.analytics.AnalyticsReporter
import app.http.HttpRequest
import app.multipart.JsonPart
import app.multipart.MimePart
import http.body.RequestBody
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.security.cert.Certificate
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nl.galtatia.analytics.AccessCredentials
import nl.galtatia.analytics.AnalyticsConfiguration
import nl.galtatia.iddoc.connector.api.CompletionHandler
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler

/**
 * This class is responsible for requesting a [ReadIDSession] from a [ConnectorConfiguration].
 */
class MRTDSessionManager
/**
 * Creates an [MRTDSessionManager].
 *
 * @param connectorConfiguration [ConnectorConfiguration] that will provide basic information like
 * the server URL and authentication method.
 * @param handler [Handler] on which the results of [ReadIDSession] requests are delivered.
 */
internal constructor(connectorConfiguration: ConnectorConfiguration,
                     private val handler: Handler = Handler(Looper.getMainLooper())) {

    // Supplies the base URL, auth method, credentials and transport pins that every later step
    // reads.
    private val configuration: ConnectorConfiguration = connectorConfiguration

    /**
     * Requests a [ReadIDSession].
     *
     * @param context [Context] to use.
     * @param completionHandler [CompletionHandler] to call when the session is ready.
     * @param errorHandler [ErrorHandler] to call on error.
     */
    private fun startSession(context: Context, completionHandler: CompletionHandler, errorHandler: ErrorHandler) {
        // The coroutine suspends only inside requestConfig and requestChallenge, so the main
        // thread is not blocked while they wait on the network.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val clientConfiguration = requestConfig()
                // This runs before the pin check, so analytics credentials and the event URL are
                // already set even when verifyCertificate then throws.
                configureAnalytics(clientConfiguration)
                // This must come before requestChallenge so that no challenge is requested once
                // the certificate has failed the pin check.
                verifyCertificate(clientConfiguration)
                val challenge = requestChallenge()
                // The challenge's JWT token is passed as its own argument, in addition to the
                // challenge object.
                val session: ReadIDSession = ConnectorReadIDSession(context, configuration, challenge, clientConfiguration, challenge.getJwtToken())
                AnalyticsReporter.sendSessionReceived(session.sessionId, context, clientConfiguration, configuration.baseURL.toString())
                notifySuccess(completionHandler, session)
            } catch (t: Throwable) {
                // Catches every failure in the chain, including exceptions resumed from the
                // request callbacks and CertificatePinningException, and sends it to the error
                // handler.
                notifyError(errorHandler, t)
            }
        }
    }

    private fun verifyCertificate(clientConfiguration: ClientConfig) {
        val serverCertificate: Certificate? = clientConfiguration.transportEncryptionCertificate
        val transportPins: Collection<String> = configuration.applicationLevelTransportPins
        // matchesPublicKeyPin returns true when the certificate is null, so this check is what
        // makes a missing certificate fail when pins are configured; with no pins, the certificate
        // is not required.
        if (transportPins.isNotEmpty() && serverCertificate == null) {
            throw CertificatePinningException("Not creating ReadIDSession, server did not send certificate in client configuration")
        }
        if (!MimeRequestCryptoUtil.matchesPublicKeyPin(serverCertificate, transportPins)) {
            throw CertificatePinningException("Not creating ReadIDSession, no valid pin for server certificate found")
        }
    }

    // Credentials are set only for ACCESSKEY or OAUTH when the matching value is present; every
    // other case, including a null auth method, sets them to null.
    fun configureAnalytics(clientConfiguration: ClientConfig) {
        val analyticsConfiguration = AnalyticsConfiguration
        analyticsConfiguration.accessCredentials = (when (configuration.authMethod) {
            ConnectorConfiguration.AuthMethod.ACCESSKEY -> configuration.accessKey?.let { accessKey -> AccessCredentials.AccessKey(accessKey) }
            ConnectorConfiguration.AuthMethod.BASIC -> null
            ConnectorConfiguration.AuthMethod.READY_TOKEN -> null
            ConnectorConfiguration.AuthMethod.OAUTH -> configuration.oAuthToken?.let { oAuthToken -> AccessCredentials.OAuthToken(oAuthToken) }
            null -> null
        })
        // parse event url and correct where necessary.
        // if the URL starts with "https" - it is used as is
        // if the URL starts with '/' - we assume it is a host relative URL
        // if the URL does not start with '.' and the first element of the url split by '/' contains no ':' -
        // we assume it is relative to the base URL
        // otherwise no event URL is set
        val baseUrl: URL = configuration.baseURL
        val eventUrlString = clientConfiguration.postEventsUrl
        val hostName = eventUrlString?.split("/")?.firstOrNull()

        // The regex matches only strings without ':', so "events" passes and "http:" does not.
        val postEventUrlNeedsCorrecting = eventUrlString != null && hostName != null && Regex("^((?!:).)*$").matches(hostName)
        var postEventsUrl: String? = null
        // A null or empty URL leaves postEventsUrl null, and that null then replaces any earlier
        // value at the assignment below.
        if (eventUrlString != null && eventUrlString.isNotEmpty()) {
            if (eventUrlString.startsWith("https", true)) {

                // Correcting of URL not necessary: Absolute URL
                postEventsUrl = eventUrlString
            } else if (eventUrlString.startsWith('/')) {

                // We assume it is a host relative URL
                val hostAndPortURL = URL(baseUrl.protocol, baseUrl.host, baseUrl.port, "")
                postEventsUrl = hostAndPortURL.toString() + eventUrlString
            } else if (!eventUrlString.startsWith(".") && postEventUrlNeedsCorrecting) {

                // We assume it is relative to the base URL
                val baseUrlString: String = baseUrl.toString()
                postEventsUrl = if ((baseUrlString).endsWith("/")) baseUrlString + eventUrlString else "$baseUrlString/$eventUrlString"
            }
        }
        analyticsConfiguration.postEventsUrl = postEventsUrl
    }

    // Suspends until exactly one path resumes the continuation: the parsed config, a parse or type
    // failure, the error callback, or a synchronous IOException.
    private suspend fun requestConfig(): ClientConfig =
        suspendCoroutine {
                continuation -> run {
            Log.d(TAG, "Requesting config...")
            try {
                // createRequest resolves the endpoint against the base URL.
                createRequest("getConfig()").executeAsync()
                    .andThen(object : SuccessHandler<MimePart> {
                        override fun onSuccess(response: MimePart) {
                            handleResponse(response as MimePart)
                        }

                        private fun handleResponse(mimeResponsePart: MimePart) {
                            Log.d(TAG, "Got config response")
                            if (mimeResponsePart is JsonPart) {
                                try {
                                    val config = ClientConfig.parse(mimeResponsePart.getJson())
                                    Log.d(TAG, "Parsed config")

                                    continuation.resume(config)
                                } catch (e: IllegalArgumentException) {
                                    continuation.resumeWithException(e)
                                }
                            } else {
                                continuation.resumeWithException(IllegalArgumentException("Config response is not a valid JSON response!"))
                            }
                        }
                    }, object : ErrorHandler {
                        override fun onError(t: Throwable) {
                            Log.e(TAG, "requestConfig error: " + t.message, t)
                            continuation.resumeWithException(t)
                        }
                    })
            } catch (e: IOException) {
                Log.e(TAG, "requestConfig error: " + e.message, e)
                continuation.resumeWithException(e)
            }
        }
        }

    private suspend fun requestChallenge(): ActiveAuthChallenge =
        suspendCoroutine { continuation ->
            Log.d(TAG, "Requesting challenge...")
            try {
                createRequest("getChallenges(number=1)").executeAsync().andThen(object : SuccessHandler<MimePart> {
                    override fun onSuccess(response: MimePart) {
                        handleResponse(response as MimePart)
                    }

                    private fun handleResponse(mimeResponsePart: MimePart) {
                        Log.d(TAG, "Got challenge response")
                        if (mimeResponsePart is JsonPart) {
                            // The server clock offset is computed from this response's headers and
                            // passed to the challenge parser.
                            val serverClockOffset = calculateClockOffset(mimeResponsePart.getHeaders())
                            val challengeList: ActiveAuthChallengeList? = ActiveAuthChallengeList.parse(mimeResponsePart.getJson(), serverClockOffset)
                            Log.d(TAG, "Parsed challenge")
                            // A null result and an empty list both fail with the same message.
                            if (challengeList == null || challengeList.challenges.isEmpty()) {
                                continuation.resumeWithException(IllegalArgumentException("Challenge response is not a valid JSON response!"))
                            } else {
                                // Only one challenge is requested, and the first entry in the list
                                // is used.
                                continuation.resume(challengeList.challenges.get(0))
                            }
                        } else {
                            continuation.resumeWithException(IllegalArgumentException("Challenge response is not a valid JSON response!"))
                        }
                    }
                }, MRTDSessionManager.ChallengeErrorHandler(continuation))
            } catch (e: IOException) {
                Log.e(TAG, "requestChallenge error: " + e.message, e)
                continuation.resumeWithException(e)
            }
        }

    // Resumes the challenge continuation with the error; it does the same job as the inline error
    // handler in requestConfig.
    private class ChallengeErrorHandler(private val continuation: Continuation<ActiveAuthChallenge>) : ErrorHandler {
        override fun onError(t: Throwable) {
            Log.e(TAG, "requestChallenge error: " + t.message, t)
            continuation.resumeWithException(t)
        }
    }

    // Posting means the completion handler runs on the handler's looper thread, after the current
    // message.
    private fun notifySuccess(completionHandler: CompletionHandler, session: ReadIDSession) {
        this.handler.post { completionHandler.requestSucceeded(session) }
    }

    // Errors reach the caller the same way, on the handler's looper and not directly from the
    // coroutine.
    private fun notifyError(errorHandler: ErrorHandler, t: Throwable) {
        this.handler.post { errorHandler.onError(t) }
    }

    // Difference in milliseconds between the local clock and the server time from the response headers
    private fun calculateClockOffset(headers: Map<String, List<String?>>): Long {
        // A missing header, an empty header list or an unparseable value each fall through to an
        // offset of 0, which means no correction.
        if (!headers.containsKey("X-Galtatia-Date")) {
            Log.w(TAG, "Response header does not contain X-Galtatia-Date!")
        } else {
            val headerList = headers["X-Galtatia-Date"]
            if (headerList == null || headerList.isEmpty()) {
                Log.w(TAG, "Response header X-Galtatia-Date is null or empty!")
            } else {
                val clientClock = Calendar.getInstance()
                val serverTime: Date
                val dateString = headerList[0]
                // The pattern has no zone or fractional seconds and is read as UTC; parse(String)
                // does not have to use the whole text, so extra characters after the seconds are
                // ignored.
                val parser: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
                parser.setTimeZone(TimeZone.getTimeZone("UTC"))
                try {
                    serverTime = requireNotNull(parser.parse(dateString))
                    // Despite its name, clientClock holds the server time after this call.
                    clientClock.setTime(serverTime)
                    // A positive result means the local clock is ahead; for example, a local time
                    // 10000 ms past the server time gives 10000.
                    return System.currentTimeMillis() - clientClock.timeInMillis
                } catch (e: ParseException) {
                    Log.w(TAG, "Could not parse X-Galtatia-Date: " + dateString)
                }
            }
        }
        return 0L
    }

    private fun createRequest(endpoint: String, mimeRequestPart: RequestBody? = null): HttpRequest {
        var url = configuration.baseURL

        try {
            url = URL(url, endpoint)
        } catch (e: MalformedURLException) {
            Log.e(TAG, "We should not be able to reach this point with a bad base URL", e)
        }
        // Both callers send no request body, so mimeRequestPart is null here.
        return HttpRequest(url, configuration, mimeRequestPart)
    }

    companion object {

        private const val TAG = "MRTDSessionManager"

        /**
         * Starts a read ID session.
         *
         * @param context [Context] to use.
         * @param connectorConfiguration [ConnectorConfiguration] to use.
         * @param completionHandler [CompletionHandler] to call when the [ReadIDSession] is ready.
         * @param errorHandler [ErrorHandler] in case of error.
         */
        fun start(context: Context, connectorConfiguration: ConnectorConfiguration, completionHandler: CompletionHandler, errorHandler: ErrorHandler) {
            // Each call gets a fresh manager whose handler is the default one on the main looper.
            val manager = MRTDSessionManager(connectorConfiguration)
            manager.startSession(context, completionHandler, errorHandler)
        }
    }
}
