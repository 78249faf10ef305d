/*
 * Wraps one HTTPS connection to a connector API and runs it on a background pool. The constructor
 * rejects non-HTTPS URLs, installs the shared socket factory held in the companion object, and
 * chooses GET or POST by whether a body is present. It then sets the custom, authorization,
 * Accept, protocol-version and body headers. executeAsync hands a ResponseCallable to a shared
 * cached thread pool, and that callable writes the body and turns a 200 or 201 reply into a
 * MimePart. The companion's socket factory is read when a request is constructed, so any pinning
 * must be installed before requests are built, and addHeader and setTimeouts must be called before
 * executeAsync.
 */
package app.http

import android.util.Base64
import android.util.Log
import app.multipart.MimePart
import http.body.RequestBody
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import security.pin.sha256Pin
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

/**
 * A convenience decorator for setting up and executing an HTTP request using SSL socket factory
 */
class HttpRequest @Throws(IOException::class) constructor(
        requestURL: URL,
        config: ConnectorConfiguration,
        private val body: RequestBody? = null,
        acceptHeaders: Array<String>? = null) {
    /**
     * Opened once in init and disconnected by the callable, so each HttpRequest is built around a
     * single connection.
     */
    private val connection: HttpURLConnection

    init {
        requestURL.openConnection().let {
            if (it !is HttpsURLConnection) {
                throw IllegalArgumentException("Only HTTPS allowed")
            }

            // The factory is copied at construction time, so replacing tlsSocketFactory later does
            // not affect requests that already exist.
            it.sslSocketFactory = tlsSocketFactory
            connection = it as HttpURLConnection
        }

        // Connection and read timeouts
        connection.connectTimeout = 10_000 // 10 seconds
        connection.readTimeout = 30_000 // 30 seconds

        // Always use POST for a body
        if (body != null) {
            connection.requestMethod = "POST"
        } else {
            connection.requestMethod = "GET"
        }

        // set configured headers
        for ((name, value) in config.customHeaders.entries) {
            connection.setRequestProperty(name, value)
        }

        // Authorization methods
        val header = when (config.authMethod) {
            ConnectorConfiguration.AuthMethod.BASIC -> {
                val credentials = config.basicAuthCredentials
                "Authorization" to Base64.encodeToString("${credentials[0]}:${credentials[1]}".toByteArray(), Base64.NO_WRAP)
            }
            ConnectorConfiguration.AuthMethod.OAUTH -> {
                "Authorization" to bearerAuth(config.oAuthToken!!)
            }
            ConnectorConfiguration.AuthMethod.READY_TOKEN -> {
                "Galtatia-SaaS-Authorization" to config.readyToken
            }
            ConnectorConfiguration.AuthMethod.ACCESSKEY -> {
                "X-Galtatia-Authorization" to config.accessKey
            }
            else -> throw IOException("Unknown authorization method!")
        }
        connection.setRequestProperty(header.first, header.second)

        // If no acceptable types were specified (GET request usually), assume we want JSON
        if (acceptHeaders == null) {
            connection.setRequestProperty("Accept", "application/json")
        } else {
            // For example, ["a/b","c/d"] is sent as "a/b, c/d".
            connection.setRequestProperty("Accept", acceptHeaders.joinToString(", "))
        }

        // Currently hard-coded to 4.0 of the protocol
        connection.setRequestProperty("OData-Version", "4.0")
        connection.setRequestProperty("Connector-api-version", "2")


        // The body's headers go last, so they replace any same-named header set above, such as
        // Accept.
        val bodyHeaders = body?.headers
        if (bodyHeaders != null) {
            for ((k, v) in bodyHeaders) {
                connection.setRequestProperty(k, v)
            }
        }
    }

    /**
     * Unlike setRequestProperty, this appends, so repeated names keep every value.
     */
    fun addHeader(name: String?, value: String?) {
        connection.addRequestProperty(name, value)
    }

    fun bearerAuth(token: String) = "Bearer $token"

    private inner class ResponseCallable : Callable<MimePart> {
        override fun call(): MimePart {
            try {
                System.currentTimeMillis()
                if (body != null) {
                    // doOutput must be set before outputStream is requested; use{} closes the
                    // stream so the body is complete before responseCode is read.
                    connection.doOutput = true
                    BufferedOutputStream(connection.outputStream).use { body.writeTo(it) }
                }
                // Reading the status sends the request if it has not been sent already.
                val status = connection.responseCode
                // Only 200 and 201 count as success; for example, 204 becomes an ApiException.
                if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                    val headers = connection.headerFields

                    return MimePart.createPart(headers, BufferedInputStream(connection.inputStream))
                } else {
                    throw ApiException(status, connection.responseMessage)
                }
            } finally {
                // Runs on success and on failure, after createPart has returned.
                connection.disconnect()
            }
        }
    }


    /**
     * Returns at once, while the request runs on the shared executor.
     */
    internal fun executeAsync(): app.io.CallbackFutureTask<MimePart> {
        val task = app.io.CallbackFutureTask(ResponseCallable())
        executor.execute(task)

        return task
    }

    fun setTimeouts(connectTimeout: Int, readTimeout: Int) {
        this.connection.connectTimeout = connectTimeout
        this.connection.readTimeout = readTimeout
    }

    companion object {
        /**
         * Shared by all instances: it creates threads on demand and reuses idle ones.
         */
        private val executor: ExecutorService = Executors.newCachedThreadPool()
        /**
         * Stays null if TlsSocketFactory construction throws, because those exceptions are only
         * logged.
         */
        private var tlsSocketFactory: SSLSocketFactory? = null

        init {
            try {
                tlsSocketFactory = TlsSocketFactory()
            } catch (e: KeyManagementException) {
                Log.e("HttpRequest", "Exception setting up TLS socket factory", e)
            } catch (e: NoSuchAlgorithmException) {
                Log.e("HttpRequest", "Exception setting up TLS socket factory", e)
            }

            // Installs a process-wide cookie handler the first time the companion is initialised.
            CookieHandler.setDefault(CookieManager())
        }

        /**
         * Call to install TLS (outgoing) socket factory default implementations
         */
        fun installDefaultSocketFactory() {
            try {
                // Replaces any pinned factory installed earlier; errors are logged and the
                // previous factory is kept.
                tlsSocketFactory = TlsSocketFactory()
            } catch (e: KeyManagementException) {
                Log.e("HttpRequest", "Exception setting up TLS socket factory", e)
            } catch (e: NoSuchAlgorithmException) {
                Log.e("HttpRequest", "Exception setting up TLS socket factory", e)
            }

        }

        /**
         * Install SPKI pinning TLS socket factory, creates pins from the supplied certificates
         * @param certificatesInput certificate collection stream, or certificate input stream
         */
        @Throws(CertificateException::class)
        fun pinFromCertificates(certificatesInput: InputStream) {
            val certFactory = CertificateFactory.getInstance("X.509")
            val certificates = certFactory.generateCertificates(certificatesInput)
            // Each certificate is reduced to its sha256Pin string. An empty stream gives no pins,
            // and SpkiTrustManager then rejects every server chain.
            val spkiList = certificates.map { cert -> cert.sha256Pin() }

            createPinnedSocketFactory(spkiList)
        }

        /**
         * Install SPKI pinning TLS socket factory for the supplied pins
         */
        @Throws(CertificateException::class)
        fun createPinnedSocketFactory(pins: List<String>) {
            // Throws CertificateException if no default X509 trust manager is available.
            val trustManager = SpkiTrustManager(pins)
            val context: SSLContext
            try {
                context = SSLContext.getInstance("TLS")
            } catch (e: NoSuchAlgorithmException) {
                Log.e("HttpRequest", "Error acquiring SSL context", e)
                throw CertificateException("Error acquiring SSL context", e)
            }

            // SpkiTrustManager first runs the system trust managers and then requires a pin match
            // in the rebuilt chain, so one trust manager covers both checks.
            try {
                // We mix in our pinning take with the default (system wide) trust
                context.init(null, arrayOf<TrustManager>(trustManager), null)
            } catch (e: KeyManagementException) {
                Log.e("HttpRequest", "Error initializing SSL context", e)
                throw CertificateException("Error initializing SSL context", e)
            }

            // Only requests constructed after this point use the pinned context.
            tlsSocketFactory = TlsSocketFactory(context)
        }
    }
}
