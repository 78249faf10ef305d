package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

@Keep
data class DocumentMetadata(
    @c_2("accessControlSupport") val accessControlSupport: String? = null,
    @c_2("creationTimestamp") val creationTimestamp: Long,
    @c_2("dateOfIssue") val dateOfIssue: String? = null,
    @c_2("extendedLengthApduFallbackSupport") val extendedLengthApduFallbackSupport: Boolean? = null,
    @c_2("firstDateOfIssue") val firstDateOfIssue: String? = null,
    @c_2("nfcChipSupport") val nfcChipSupport: String? = null,
    @c_2("nfcReadLocation") val nfcReadLocation: String? = null,
    @c_2("query") val query: DocumentMetadataQuery,
    @c_2("source") val source: String? = null
)
