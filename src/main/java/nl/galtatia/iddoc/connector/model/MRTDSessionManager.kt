/*
 * Builds a ReadIDSession by chaining two HTTP calls. start passes the application context to
 * requestConfig. A parsed ClientConfiguration then triggers requestChallenge, and the first
 * returned challenge goes through certificate-pin checks in handleChallenge before it becomes an
 * MRTDReadIDSession. Results and handled errors are delivered through postSuccess or postError,
 * which post to a main-looper Handler. The server's date header is turned into a clock offset that
 * is passed into challenge parsing.
 */
package nl.galtatia.iddoc.connector.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.security.cert.Certificate
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import nl.galtatia.iddoc.connector.api.CompletionHandler
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.iddoc.connector.http.HttpRequest
import nl.galtatia.iddoc.connector.http.response.HttpSuccessResponse
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.ErrorHandler

class MRTDSessionManager(private val connectorConfiguration: ConnectorConfiguration) {
    /**
     * Bound to the main looper, so completion and error callbacks run on the main thread whatever
     * thread the HTTP callbacks arrive on.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    @Throws(IOException::class)
    private fun createRequest(path: String): HttpRequest {
        var baseURI: URL = connectorConfiguration.baseURL
        try {
            // Resolves the path against the base URL, so ".../ODataServlet/" plus "getConfig()"
            // gives ".../ODataServlet/getConfig()". If resolution fails, the request falls back to
            // the unmodified base URL.
            baseURI = URL(baseURI, path)
        } catch (ex: MalformedURLException) {
            Log.e(TAG, "We should not be able to reach this point with a bad base URL", ex)
        }
        return HttpRequest(
            baseURI,
            connectorConfiguration
        )
    }

    /**
     * Returns device time minus server time in milliseconds. For example, a header reading
     * 12:00:00 while the device clock reads 12:00:05 UTC gives 5000. A missing, empty or
     * unparseable header yields DEFAULT_VALUE, which is 0.
     */
    private fun getServerTimeOffset(headers: Map<String, List<String>>): Long {
        if (headers.containsKey("X-Galtatia-Date")) {
            val values = headers["X-Galtatia-Date"]
            if (values != null && values.isNotEmpty()) {
                // Only the first value of the header is used.
                val dateStr = values[0]
                val cal = Calendar.getInstance()
                val serverTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
                // The pattern carries no zone, so UTC is set explicitly. Otherwise the device's
                // zone offset would be added into the result.
                serverTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    cal.time = requireNotNull(serverTimeFormat.parse(dateStr))
                    return System.currentTimeMillis() - cal.timeInMillis
                } catch (ex: ParseException) {
                    Log.w(TAG, "Could not parse X-Galtatia-Date: $dateStr")
                }
            } else {
                Log.w(TAG, "Response header X-Galtatia-Date is null or empty!")
            }
        } else {
            Log.w(TAG, "Response header does not contain X-Galtatia-Date!")
        }
        return DEFAULT_VALUE.toLong()
    }

    private fun requestChallenge(
        context: Context,
        completionHandler: CompletionHandler,
        errorHandler: ErrorHandler,
        clientConfiguration: ClientConfiguration
    ) {
        Log.d(TAG, "Requesting challenge...")
        try {
            // Requests exactly one challenge. A non-success response and an empty or unparseable
            // challenge list both report the same IllegalArgumentException.
            createRequest(GET_CHALLENGES_REST_PATH)
                .send()
                .enqueue(
                    { response ->
                        Log.d(TAG, "Got challenge response")
                        if (response is HttpSuccessResponse) {
                            val tmpHttpResponse = response
                            val timeDiff = getServerTimeOffset(tmpHttpResponse.headers())
                            val challenges = Challenges.parse(
                                tmpHttpResponse.body(), timeDiff
                            )
                            // Continues only when at least one challenge was parsed, which
                            // handleChallenge relies on when it reads index 0.
                            if (challenges != null && challenges.challenges.isNotEmpty()) {
                                handleChallenge(
                                    challenges,
                                    clientConfiguration,
                                    errorHandler,
                                    context,
                                    completionHandler
                                )
                            } else {
                                // got no challenges
                                postError(
                                    errorHandler,
                                    IllegalArgumentException(
                                        "Challenge response is not a valid JSON response!"
                                    )
                                )
                            }
                        } else {
                            //Cannot get challenges
                            postError(
                                errorHandler,
                                IllegalArgumentException("Challenge response is not a valid JSON response!")
                            )
                        }
                    },
                    { ex ->
                        Log.e(TAG, "requestChallenge error: " + ex.message, ex)
                        // Failure reported by the asynchronous request itself.
                        postError(errorHandler, ex)
                    }
                )
        } catch (ex: IOException) {
            // IOException thrown while building or sending the request, before any callback is
            // registered.
            Log.e(TAG, "requestChallenge error: " + ex.message, ex)
            postError(errorHandler, ex)
        }
    }

    private fun requestConfig(
        context: Context,
        completionHandler: CompletionHandler,
        errorHandler: ErrorHandler
    ) {
        Log.d(TAG, "Requesting config...")
        try {
            // Config is fetched first because handleChallenge needs the certificate from the
            // ClientConfiguration.
            createRequest(GET_CONFIG_REST_PATH)
                .send()
                .enqueue({ response ->
                    Log.d(TAG, "Got config response")
                    if (response is HttpSuccessResponse) {
                        try {
                            val tmpHttpResponse = response
                            // If ClientConfiguration.parse throws IllegalArgumentException, the
                            // error is reported and no challenge is requested.
                            val clientConfiguration = ClientConfiguration.parse(
                                tmpHttpResponse.body()
                            )
                            Log.d(TAG, "Parsed config")
                            requestChallenge(
                                context,
                                completionHandler,
                                errorHandler,
                                clientConfiguration
                            )
                        } catch (ex: IllegalArgumentException) {
                            postError(errorHandler, ex)
                        }
                    } else {
                        postError(
                            errorHandler,
                            IllegalArgumentException(
                                "Config response is not a valid JSON response!"
                            )
                        )
                    }
                }, { ex ->
                    Log.e(TAG, "requestConfig error: " + ex.message, ex)
                    postError(errorHandler, ex)
                })
        } catch (e: IOException) {
            Log.e(TAG, "requestConfig error: " + e.message, e)
            postError(errorHandler, e)
        }
    }

    private fun handleChallenge(
        challenges: Challenges,
        clientConfiguration: ClientConfiguration,
        errorHandler: ErrorHandler,
        context: Context,
        completionHandler: CompletionHandler
    ) {
        // Only the first challenge is used; the caller has already checked that the list is not
        // empty.
        val challenge = challenges.challenges[0]
        Log.d(TAG, "Parsed challenge")
        val serverCertificate: Certificate? = clientConfiguration.certificate
        val pins = connectorConfiguration.applicationLevelTransportPins
        // With pins configured but no certificate in the config, creation fails immediately.
        // Otherwise PinValidator decides, possibly with a null certificate when no pins are set.
        // Only a passing check leads to a session.
        if (!pins.isEmpty() && serverCertificate == null) {
            postError(
                errorHandler,
                SessionCreationException(
                    "Not creating ReadIDSession, server did not send certificate in client configuration"
                )
            )
        } else if (!PinValidator.isValid(serverCertificate, pins)) {
            postError(
                errorHandler,
                SessionCreationException(
                    "Not creating ReadIDSession, no valid pin for server certificate found"
                )
            )
        } else {
            // The same challenge supplies both the session's challenge and its session data.
            postSuccess(
                completionHandler,
                MRTDReadIDSession(
                    context,
                    connectorConfiguration,
                    challenge,
                    clientConfiguration,
                    challenge.createSessionData()
                )
            )
        }
    }

    private fun postSuccess(completionHandler: CompletionHandler, session: ReadIDSession) {
        handler.post { completionHandler.requestSucceeded(session) }
    }

    private fun postError(errorHandler: ErrorHandler, throwable: Throwable) {
        handler.post { errorHandler.onError(throwable) }
    }

    fun start(
        context: Context,
        completionHandler: CompletionHandler,
        errorHandler: ErrorHandler
    ) {
        // The application context is used instead of the passed context, so the session and
        // pending callbacks hold only the longer-lived context.
        val applicationContext = context.applicationContext
        requestConfig(applicationContext, completionHandler, errorHandler)
    }

    companion object {
        /**
         * Public fallback for the server time offset when the date header cannot be used.
         */
        const val DEFAULT_VALUE: Int = 0
        private const val TAG: String = "MRTDSessionManager"
        /**
         * No leading slash, so these paths resolve under the base URL's path; a leading "/" would
         * replace that path.
         */
        private const val GET_CONFIG_REST_PATH: String = "getConfig()"
        private const val GET_CHALLENGES_REST_PATH: String = "getChallenges(number=1)"
    }
}
