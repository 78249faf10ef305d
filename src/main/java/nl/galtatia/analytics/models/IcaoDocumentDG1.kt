/*
 * Carries an ICAO document's DG1 fields, such as expiry, issuer, gender, birth year and MRZ
 * details, to and from JSON through Gson. Nested FieldInfo and OcrSubstitutions objects hold
 * per-field detail.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IcaoDocumentDG1(
    @SerializedName("dateOfExpiry") val dateOfExpiry: String? = null,
    @SerializedName("documentCode") val documentCode: String? = null,
    @SerializedName("genderType") val genderType: GenderType,
    @SerializedName("issuingStateOrOrganization") val issuingStateOrOrganization: String? = null,
    @SerializedName("issuingStateOrOrganizationEqualsNationality") val issuingStateOrOrganizationEqualsNationality: Boolean? = null,
    @SerializedName("mrzBitString") val mrzBitString: String? = null,
    @SerializedName("mrzLength") val mrzLength: Int? = null,
    @SerializedName("nationalityInfo") val nationalityInfo: FieldInfo,
    @SerializedName("ocrSubstitutions") val ocrSubstitutions: OcrSubstitutions? = null,
    @SerializedName("optionalData1Info") val optionalData1Info: FieldInfo,
    @SerializedName("optionalData2Info") val optionalData2Info: FieldInfo,
    @SerializedName("primaryIdentifierInfo") val primaryIdentifierInfo: FieldInfo,
    @SerializedName("secondaryIdentifierInfo") val secondaryIdentifierInfo: FieldInfo,
    @SerializedName("yearOfBirth") val yearOfBirth: String? = null,
)
