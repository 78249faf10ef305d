package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Analytics data from EDL document data group DG1
 */
@Keep
data class EdlDocumentDG1(
    @SerializedName("chipIdentifier") val chipIdentifier: String? = null,
    @SerializedName("countryCode") val countryCode: String? = null,
    @SerializedName("dateOfExpiryTimestamp") val dateOfExpiryTimestamp: Long? = null,
    @SerializedName("dateOfIssueTimestamp") val dateOfIssueTimestamp: Long? = null,
    @SerializedName("documentNumberInfo") val documentNumberInfo: FieldInfo,
    @SerializedName("givenNamesInfo") val givenNamesInfo: FieldInfo,
    @SerializedName("issuer") val issuer: String? = null,
    @SerializedName("lastNameInfo") val lastNameInfo: FieldInfo, // lastName / familyName / 'achternaam'
    @SerializedName("yearOfBirth") val yearOfBirth: Int? = null
)
