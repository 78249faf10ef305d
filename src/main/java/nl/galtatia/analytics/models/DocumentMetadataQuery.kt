package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * All four fields default to null, so a query with no fields set can still be built.
 */
@Keep
data class DocumentMetadataQuery(
    @c_2("dateOfExpiry") val dateOfExpiry: String? = null,
    @c_2("documentVersion") val documentVersion: String? = null,
    @c_2("documentCode") val documentCode: String? = null,
    @c_2("issuingStateOrOrganization") val issuingStateOrOrganization: String? = null
)
