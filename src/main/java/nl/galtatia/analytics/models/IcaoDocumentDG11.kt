package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

@Keep
data class IcaoDocumentDG11 (
    @JsonName("custodyInformationInfo")
    val custodyInformationInfo : FieldInfo? = null,

    @JsonName("fullDateOfBirthInfo")
    val fullDateOfBirthInfo : FieldInfo? = null,

    @JsonName("nameOfHolderInfo")
    val nameOfHolderInfo : FieldInfo? = null,

    @JsonName("otherNamesInfo")
    val otherNamesInfo : FieldInfo? = null,

    @JsonName("otherValidTdNumbersInfo")
    val otherValidTdNumbersInfo : FieldInfo? = null,

    @JsonName("permanentAddressInfo")
    val permanentAddressInfo : FieldInfo? = null,

    @JsonName("personalSummaryInfo")
    val personalSummaryInfo : FieldInfo? = null,

    @JsonName("personalNumberInfo")
    val personalNumberInfo : FieldInfo? = null,

    @JsonName("placeOfBirthInfo")
    val placeOfBirthInfo : FieldInfo? = null,

    @JsonName("professionInfo")
    val professionInfo : FieldInfo? = null,

    @JsonName("proofOfCitizenshipInfo")
    val proofOfCitizenshipInfo : FieldInfo? = null,

    @JsonName("telephoneInfo")
    val telephoneInfo : FieldInfo? = null,

    @JsonName("titleInfo")
    val titleInfo : FieldInfo? = null,
)
