/*
 * Holds the query nested inside DocumentMetadata, each field an optional string mapped to a JSON
 * key by Gson.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so DocumentMetadataQuery() with no arguments is valid.
 */
@Keep
data class DocumentMetadataQuery(
    @SerializedName("dateOfExpiry") val dateOfExpiry: String? = null,
    @SerializedName("documentVersion") val documentVersion: String? = null,
    @SerializedName("documentCode") val documentCode: String? = null,
    @SerializedName("issuingStateOrOrganization") val issuingStateOrOrganization: String? = null
)
