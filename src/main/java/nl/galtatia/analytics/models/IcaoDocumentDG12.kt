package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Only the four String properties default to null. The FieldInfo properties and tagPresenceList
 * have no default and are non-null, so every construction must supply them and a null for any of
 * them is rejected.
 */
@Keep
data class IcaoDocumentDG12(
    @JsonName("dateOfIssue")
    val dateOfIssue: String? = null,

    @JsonName("endorsementsObservationsInfo")
    val endorsementsObservationsInfo: FieldInfo,

    @JsonName("imageOfBackInfo")
    val imageOfBackInfo: FieldInfo,

    @JsonName("imageOfFrontInfo")
    val imageOfFrontInfo: FieldInfo,

    @JsonName("issuingAuthority")
    val issuingAuthority: String? = null,

    @JsonName("otherPersonDetailsInfo")
    val otherPersonDetailsInfo: FieldInfo,

    @JsonName("personalizationDeviceSerialNumber")
    val personalizationDeviceSerialNumber: String? = null,

    @JsonName("personalizationTime")
    val personalizationTime: String? = null,

    @JsonName("tagPresenceList")
    val tagPresenceList: List<Int>,

    @JsonName("taxExitRequirementsInfo")
    val taxExitRequirementsInfo: FieldInfo
)
