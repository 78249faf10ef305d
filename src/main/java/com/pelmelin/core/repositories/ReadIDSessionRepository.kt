/*
 * Sets up the HTTPS socket factory (pinned or default) for a flow, then builds an
 * MRTDConnectorConfiguration from the flow's values and starts MRTDSessionManager with the
 * caller's handlers. The socket setup always runs before the session starts. A certificate error
 * ends the call through errorHandler without starting a session.
 */
package com.pelmelin.core.repositories

import android.content.Context
import androidx.annotation.Keep
import nl.galtatia.iddoc.connector.MRTDConnectorConfiguration
import app.http.HttpRequest
import app.nfc.client.MRTDSessionManager
import com.pelmelin.core.R
import com.pelmelin.core.flows.base.Flow
import nl.galtatia.iddoc.connector.api.CompletionHandler
import nl.galtatia.mrtd.util.ErrorHandler
import java.net.MalformedURLException
import java.net.URL
import java.security.cert.CertificateException

@Keep
class ReadIDSessionRepository {

    fun getNewReadIDSession(context: Context, flow: Flow, completionHandler: CompletionHandler, errorHandler: ErrorHandler) {
        // Pin sources are tried in order: the flow's own TLS pins, then the bundled certificate
        // resource if it has content, then the bundled pin string array.
        if (flow.shouldUsePinning()) {
            try {
                val tlsPins = flow.getTlsPins()
                if (tlsPins != null) {
                    HttpRequest.createPinnedSocketFactory(tlsPins)
                } else {
                    context.resources.openRawResource(R.raw.readid_certificates).use { inputStream ->
                        if (inputStream.available() > 0) {
                            HttpRequest.pinFromCertificates(inputStream)
                        } else {
                            HttpRequest.createPinnedSocketFactory(
                                context.resources.getStringArray(R.array.readid_tls_pins).toList()
                            )
                        }
                    }
                }
            } catch (e: CertificateException) {
                // Only CertificateException goes to errorHandler; the early return means no
                // session starts. Other exceptions propagate to the caller.
                errorHandler.onError(e)
                return
            }
        } else {
            HttpRequest.installDefaultSocketFactory()
        }

        val client = MRTDConnectorConfiguration()
        try {
            client.baseURL = URL(flow.getBaseURL())
        } catch (e: MalformedURLException) {
            // A bad base URL is thrown to the caller rather than sent to errorHandler.
            throw IllegalArgumentException("Malformed URL configuring MRTD session manager")
        }

        // The access key, OAuth token and transport pins are set only when non-null, so absent
        // values leave the configuration's defaults in place.
        val accessKey = flow.getAccessKey()
        if (accessKey != null) {
            client.accessKey = accessKey
        }

        val token = flow.getOAuthToken()
        if (token != null) {
            client.oAuthToken = token
        }
        val pins = flow.getApplicationLevelEncryptionPins()
        if (pins != null) {
            for (pin in pins) {
                client.addTransportPin(pin)
            }
        }

        MRTDSessionManager.start(context, client, completionHandler, errorHandler)
    }

}
