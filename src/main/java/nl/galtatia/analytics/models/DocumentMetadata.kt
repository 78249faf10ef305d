/*
 * Carries metadata about a document, mapped to JSON keys by Gson, with a required creation
 * timestamp and query plus optional strings and flags.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only creationTimestamp and query lack defaults, so Kotlin callers must pass them; every other
 * field defaults to null.
 */
@Keep
data class DocumentMetadata(
    @SerializedName("accessControlSupport") val accessControlSupport: String? = null,
    @SerializedName("creationTimestamp") val creationTimestamp: Long,
    @SerializedName("dateOfIssue") val dateOfIssue: String? = null,
    @SerializedName("extendedLengthApduFallbackSupport") val extendedLengthApduFallbackSupport: Boolean? = null,
    @SerializedName("firstDateOfIssue") val firstDateOfIssue: String? = null,
    @SerializedName("nfcChipSupport") val nfcChipSupport: String? = null,
    @SerializedName("nfcReadLocation") val nfcReadLocation: String? = null,
    @SerializedName("query") val query: DocumentMetadataQuery,
    @SerializedName("source") val source: String? = null
)
