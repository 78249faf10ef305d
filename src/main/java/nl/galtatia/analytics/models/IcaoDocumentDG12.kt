/*
 * Carries a record that mixes plain string values with FieldInfo entries and a list of integer
 * tags, all filled by Gson from the JSON keys named in @SerializedName.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The four strings are optional and default to null, while the FieldInfo entries and
 * tagPresenceList have no default and are declared non-null.
 */
@Keep
data class IcaoDocumentDG12(
    @SerializedName("dateOfIssue")
    val dateOfIssue: String? = null,

    @SerializedName("endorsementsObservationsInfo")
    val endorsementsObservationsInfo: FieldInfo,

    @SerializedName("imageOfBackInfo")
    val imageOfBackInfo: FieldInfo,

    @SerializedName("imageOfFrontInfo")
    val imageOfFrontInfo: FieldInfo,

    @SerializedName("issuingAuthority")
    val issuingAuthority: String? = null,

    @SerializedName("otherPersonDetailsInfo")
    val otherPersonDetailsInfo: FieldInfo,

    @SerializedName("personalizationDeviceSerialNumber")
    val personalizationDeviceSerialNumber: String? = null,

    @SerializedName("personalizationTime")
    val personalizationTime: String? = null,

    @SerializedName("tagPresenceList")
    val tagPresenceList: List<Int>,

    @SerializedName("taxExitRequirementsInfo")
    val taxExitRequirementsInfo: FieldInfo
)
