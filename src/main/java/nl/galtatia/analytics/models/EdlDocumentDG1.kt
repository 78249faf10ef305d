package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Analytics data from EDL document data group DG1
 */
@Keep
internal data class EdlDocumentDG1(
    @JsonName("chipIdentifier") val chipIdentifier: String? = null,
    @JsonName("countryCode") val countryCode: String? = null,
    @JsonName("dateOfExpiryTimestamp") val dateOfExpiryTimestamp: Long? = null,
    @JsonName("dateOfIssueTimestamp") val dateOfIssueTimestamp: Long? = null,
    @JsonName("documentNumberInfo") val documentNumberInfo: FieldInfo,
    @JsonName("givenNamesInfo") val givenNamesInfo: FieldInfo,
    @JsonName("issuer") val issuer: String? = null,
    @JsonName("lastNameInfo") val lastNameInfo: FieldInfo, // lastName / familyName / 'achternaam'
    @JsonName("yearOfBirth") val yearOfBirth: Int? = null
)
