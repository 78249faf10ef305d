package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Lib(
    /**
     * The base URL used for this library.
     */
    @SerializedName("baseUrl")
    val baseUrl: String? = null,

    /**
     * The version of the core library.
     */
    @SerializedName("coreLibVersion")
    val coreLibVersion: String,

    /**
     * Zero or more configuration properties for this library.
     */
    @SerializedName("features")
    val features: Map<String, LibFeature>? = null,

    /**
     * The authentication method used for accessing the server.
     */
    @SerializedName("serverAuthenticationMethod")
    val serverAuthenticationMethod: ServerAuthenticationMethod? = null,
) {

    @Keep
    enum class ServerAuthenticationMethod(val value: String) {
        /**
         * Static Authentication Credentials
         */
        @SerializedName("STATIC")
        STATIC("STATIC"),

        /**
         * OAuth2 Client Credentials
         */
        @SerializedName("OAUTH2")
        OAUTH2("OAUTH2"),
    }
}
