package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

@Keep
data class IcaoDocumentDG1(
    @JsonName("dateOfExpiry") val dateOfExpiry: String? = null,
    @JsonName("documentCode") val documentCode: String? = null,
    @JsonName("genderType") val genderType: GenderType,
    @JsonName("issuingStateOrOrganization") val issuingStateOrOrganization: String? = null,
    @JsonName("issuingStateOrOrganizationEqualsNationality") val issuingStateOrOrganizationEqualsNationality: Boolean? = null,
    @JsonName("mrzBitString") val mrzBitString: String? = null,
    @JsonName("mrzLength") val mrzLength: Int? = null,
    @JsonName("nationalityInfo") val nationalityInfo: FieldInfo,
    @JsonName("ocrSubstitutions") val ocrSubstitutions: OcrSubstitutions? = null,
    @JsonName("optionalData1Info") val optionalData1Info: FieldInfo,
    @JsonName("optionalData2Info") val optionalData2Info: FieldInfo,
    @JsonName("primaryIdentifierInfo") val primaryIdentifierInfo: FieldInfo,
    @JsonName("secondaryIdentifierInfo") val secondaryIdentifierInfo: FieldInfo,
    @JsonName("yearOfBirth") val yearOfBirth: String? = null,
)
