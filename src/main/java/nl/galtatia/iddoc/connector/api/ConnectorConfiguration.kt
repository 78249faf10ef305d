package nl.galtatia.iddoc.connector.api

import java.net.URL

/** Where and how the document server is reached. */
interface ConnectorConfiguration {
    /**
     * The chosen method decides which of the credential fields below is read.
     */
    enum class AuthMethod {
        ACCESSKEY,
        OAUTH,
        READY_TOKEN,
        BASIC,
    }

    val baseURL: URL
    val authMethod: AuthMethod?
    val accessKey: String?
    val oAuthToken: String?
    val readyToken: String?
    /** User name and password for BASIC. */
    val basicAuthCredentials: Array<String?>
    /** SHA-256 pins of the transport-encryption certificate's public key; none means no pin check. */
    val applicationLevelTransportPins: List<String>
    /**
     * The number of retries and the wait between attempts, both passed as given.
     */
    val httpRetries: Int
    val httpWaitPeriod: Long
    val customHeaders: Map<String, String>
}
