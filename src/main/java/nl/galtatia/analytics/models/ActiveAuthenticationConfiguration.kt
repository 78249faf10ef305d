/*
 * Gson model of active authentication settings whose three nullable String fields default to null,
 * so it can be built with no arguments.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes the JSON keys even if R8 renames the fields.
 */
@Keep
data class ActiveAuthenticationConfiguration(
    /**
     * Digest algorithm field.
     */
    @SerializedName("digestAlgorithm")
    val digestAlgorithm: String? = null,
    /**
     * Public key.
     */
    @SerializedName("publicKey")
    val publicKey: String? = null,
    /**
     * Signature algorithm field.
     */
    @SerializedName("signatureAlgorithm")
    val signatureAlgorithm: String? = null
)
