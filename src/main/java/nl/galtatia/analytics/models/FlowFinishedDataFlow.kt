/*
 * Describes the flow part of a finish event's payload: an optional instance identifier and a
 * required outcome taken from a fixed set of statuses. Gson maps each field and each enum constant
 * to the JSON name given in its SerializedName annotation, and the nested enum gives the outcome a
 * typed form instead of free text.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import com.google.gson.annotations.SerializedName

@Keep
data class FlowFinishedDataFlow(
    @SerializedName("instanceId") val instanceId: UUID? = null,
    @SerializedName("status") val status: Status
) {
    /**
     * Each constant carries the same text in its SerializedName and in value. Gson reads and
     * writes the annotation, not value, so a new status needs both set alike, or JSON and code
     * reading value will disagree.
     */
    @Keep
    enum class Status(val value: String) {
        @SerializedName("SUCCESS") SUCCESS("SUCCESS"),
        @SerializedName("BACKGROUND_TIMEOUT") BACKGROUND_TIMEOUT("BACKGROUND_TIMEOUT"),
        @SerializedName("SESSION_EXPIRED") SESSION_EXPIRED("SESSION_EXPIRED"),
        @SerializedName("AUTHORISATION_ERROR") AUTHORISATION_ERROR("AUTHORISATION_ERROR"),
        @SerializedName("SERVER_SESSION_ERROR") SERVER_SESSION_ERROR("SERVER_SESSION_ERROR"),
        @SerializedName("SSL_ERROR") SSL_ERROR("SSL_ERROR"),
        @SerializedName("NFC_ACCESS_CONTROL_ERROR") NFC_ACCESS_CONTROL_ERROR("NFC_ACCESS_CONTROL_ERROR"),
        @SerializedName("CONNECTION_ERROR") CONNECTION_ERROR("CONNECTION_ERROR"),
        @SerializedName("NFC_ERROR") NFC_ERROR("NFC_ERROR"),
        @SerializedName("USER_CANCELLED") USER_CANCELLED("USER_CANCELLED"),
        @SerializedName("CAMERA_PERMISSION_DENIED") CAMERA_PERMISSION_DENIED("CAMERA_PERMISSION_DENIED"),
        @SerializedName("NO_CHIP") NO_CHIP("NO_CHIP"),
        @SerializedName("UNSUPPORTED_DOCUMENT") UNSUPPORTED_DOCUMENT("UNSUPPORTED_DOCUMENT"),
        @SerializedName("WRONG_DOCUMENT_TYPE") WRONG_DOCUMENT_TYPE("WRONG_DOCUMENT_TYPE"),
        @SerializedName("TOO_MANY_REQUESTS") TOO_MANY_REQUESTS("TOO_MANY_REQUESTS"),
        @SerializedName("VIZ_CAPTURE_TIMEOUT") VIZ_CAPTURE_TIMEOUT("VIZ_CAPTURE_TIMEOUT");
    }
}
