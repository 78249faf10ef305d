package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Analytics data from EDL document data group DG11
 */
@Keep
data class EdlDocumentDG11(
    @SerializedName("bsnInfo") val bsnInfo: FieldInfo,
    @SerializedName("firstNameGbaInfo") val firstNameGbaInfo: FieldInfo,
    @SerializedName("firstNameIcaoInfo") val firstNameIcaoInfo: FieldInfo,
    @SerializedName("genderType") val genderType: GenderType,
    @SerializedName("lastNameGbaInfo") val lastNameGbaInfo: FieldInfo,
    @SerializedName("nationalityInfo") val nationalityInfo: FieldInfo,
    @SerializedName("placeOfBirthInfo") val placeOfBirthInfo: FieldInfo
)
