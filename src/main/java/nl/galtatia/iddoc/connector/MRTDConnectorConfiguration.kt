/*
 * Holds the connector settings (transport pins, auth tokens, base URL, retry values and basic
 * credentials) behind the ConnectorConfiguration interface. Assigning oAuthToken or accessKey also
 * records the matching authMethod, so whichever of the two was assigned last decides it. The
 * baseURL setter accepts only HTTPS and makes sure the path ends with a slash, so relative request
 * paths resolve beneath it.
 */
package nl.galtatia.iddoc.connector

import java.io.Serializable
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Collections
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration

class MRTDConnectorConfiguration : ConnectorConfiguration, Serializable {
    /**
     * Backing list that addTransportPin appends to; callers only see it through the read-only view
     * below.
     */
    private val transportPins: MutableList<String> = ArrayList()

    // Read-only view on the pins added through addTransportPin
    override val applicationLevelTransportPins: List<String> = Collections.unmodifiableList(transportPins)

    fun addTransportPin(pin: String) {
        transportPins.add(pin)
    }

    private val username: String? = null

    private val password: String? = null

    override val readyToken: String? = null
    override var oAuthToken: String? = null
        set(value) {
            field = value
            // A later accessKey assignment overwrites this, and the reverse is also true.
            authMethod = ConnectorConfiguration.AuthMethod.OAUTH
        }
    override var authMethod: ConnectorConfiguration.AuthMethod? = null
        private set
    override var accessKey: String? = null
        set(value) {
            field = value
            authMethod = ConnectorConfiguration.AuthMethod.ACCESSKEY
        }
    /**
     * The initializer writes the backing field directly, so the setter's checks apply only to
     * later assignments.
     */
    override var baseURL: URL = URL("https://saas.pelmelin.com/odata/v1/ODataServlet/")
        set(value) {
            var baseURLAdjusted = value
            if ("https" != baseURLAdjusted.protocol) {
                throw IllegalArgumentException("Trying to send privacy sensitive data over an unencrypted HTTP connection: $baseURLAdjusted. Please use HTTPS")
            }
            if (baseURLAdjusted.path != null) {
                // Example: a path of "/odata/v1" becomes "/odata/v1/". Without the slash,
                // resolving a relative path such as "getConfig()" against the URL would replace
                // "v1" instead of appending after it.
                if (!baseURLAdjusted.path.endsWith("/")) {
                    try {
                        baseURLAdjusted = URL(baseURLAdjusted, baseURLAdjusted.path + "/")
                    } catch (e: MalformedURLException) {
                        throw IllegalArgumentException("Malformed URL: $baseURLAdjusted")
                    }
                }
            }
            field = baseURLAdjusted
        }
    override val httpRetries: Int = 5
    override val httpWaitPeriod: Long = 30000L
    /**
     * Builds a new two-element array on each read, with username first and password second.
     */
    override val basicAuthCredentials: Array<String?>
        get() = arrayOf(username, password)

    override val customHeaders: Map<String, String>
        get() = emptyMap()

    companion object

}
