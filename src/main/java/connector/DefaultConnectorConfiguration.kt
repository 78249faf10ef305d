/*
 * Holds connector settings and serves them through the ConnectorConfiguration getters: base URL,
 * authentication method and its secrets, retry count, wait period, transport pins and custom
 * headers. The access-key and OAuth setters also record which authentication method applies, so
 * whichever was called last wins. setBaseURL accepts only HTTPS and makes sure the path ends with
 * a slash. Transport pins collect in a private list that callers can read only through a read-only
 * view.
 */
package connector

import java.io.Serializable
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Collections
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration

class DefaultConnectorConfiguration : ConnectorConfiguration, Serializable {

    private var _baseURL = URL(DEFAULT_BASE_URL)
    private var _accessKey: String? = null
    private var _authMethod: ConnectorConfiguration.AuthMethod? = null
    private var _httpRetries = DEFAULT_HTTP_RETRIES

    private var _httpWaitPeriod = DEFAULT_HTTP_WAIT_PERIOD

    private var username: String? = null
    private var password: String? = null
    private var _readyToken: String? = null
    private var _oauthToken: String? = null

    private val transportPins = ArrayList<String>()

    /**
     * This is a live view, not a snapshot, so pins added later through addTransportPin show up in
     * lists that callers already hold.
     */
    private val transportPinsView: List<String> = Collections.unmodifiableList(transportPins)

    private var _customHeaders = emptyMap<String, String>()


    fun addTransportPin(pin: String) {
        transportPins.add(pin)
    }

    /**
     * Returns the list of transport pins configured.
     */
    override fun getApplicationLevelTransportPins(): List<String> {
        return transportPinsView
    }

    /**
     * Switches the authentication method to ACCESSKEY and leaves any OAuth token in place, so a
     * later setOAuthToken call switches it back.
     */
    fun setAccessKey(accessKey: String?) {
        _accessKey = accessKey
        _authMethod = ConnectorConfiguration.AuthMethod.ACCESSKEY
    }

    fun setBaseURL(apiBaseUrl: URL) {
        require("https" == apiBaseUrl.protocol) {
            "Trying to send privacy sensitive data over an unencrypted HTTP connection: " + apiBaseUrl + ". Please use HTTPS"
        }

        var baseURL = apiBaseUrl
        if (baseURL.path != null && !baseURL.path.endsWith("/")) {
            try {
                baseURL = URL(baseURL, baseURL.path + "/")
            } catch (e: MalformedURLException) {
                throw IllegalArgumentException("Malformed URL: $baseURL")
            }

        }
        this._baseURL = baseURL
    }

    fun setOAuthToken(oauthToken: String?) {
        _oauthToken = oauthToken
        _authMethod = ConnectorConfiguration.AuthMethod.OAUTH
    }

    override fun getAccessKey(): String? {
        return _accessKey
    }

    /**
     * Stays null until setAccessKey or setOAuthToken is called.
     */
    override fun getAuthMethod(): ConnectorConfiguration.AuthMethod? {
        return _authMethod
    }

    override fun getBaseURL(): URL {
        return _baseURL
    }

    override fun getBasicAuthCredentials(): Array<String?> {
        return arrayOf(username, password)
    }

    override fun getCustomHeaders(): Map<String, String> {
        return _customHeaders
    }

    override fun getHttpRetries(): Int {
        return _httpRetries
    }

    override fun getHttpWaitPeriod(): Long {
        return _httpWaitPeriod
    }

    override fun getOAuthToken(): String? {
        return _oauthToken
    }

    override fun getReadyToken(): String? {
        return _readyToken
    }

    companion object {


        /**
         * Already ends with a slash, so it matches the form that setBaseURL produces. The default
         * wait period works out to 30000.
         */
        private val DEFAULT_BASE_URL = "https://service.example/odata/v1/ODataServlet/"
        private val DEFAULT_HTTP_RETRIES = 5
        private val DEFAULT_HTTP_WAIT_PERIOD = 30 * 1000L
    }

}
