package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Analytics data from EDL document data group DG11
 */
@Keep
internal data class EdlDocumentDG11(
    @JsonName("bsnInfo") val bsnInfo: FieldInfo,
    @JsonName("firstNameGbaInfo") val firstNameGbaInfo: FieldInfo,
    @JsonName("firstNameIcaoInfo") val firstNameIcaoInfo: FieldInfo,
    @JsonName("genderType") val genderType: GenderType,
    @JsonName("lastNameGbaInfo") val lastNameGbaInfo: FieldInfo,
    @JsonName("nationalityInfo") val nationalityInfo: FieldInfo,
    @JsonName("placeOfBirthInfo") val placeOfBirthInfo: FieldInfo
)
