package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import qd.JsonName

/**
 * Payload of a finished flow. The instanceId is nullable and defaults to null, unlike in
 * FlowStartedDataFlow, so a finish can be reported without an instance id.
 */
@Keep
data class FlowFinishedDataFlow(
    @JsonName("instanceId") val instanceId: UUID? = null,
    @JsonName("status") val status: Status
) {
    @Keep
    enum class Status(val value: String) {
        @JsonName("SUCCESS") SUCCESS("SUCCESS"),
        @JsonName("BACKGROUND_TIMEOUT") BACKGROUND_TIMEOUT("BACKGROUND_TIMEOUT"),
        @JsonName("SESSION_EXPIRED") SESSION_EXPIRED("SESSION_EXPIRED"),
        @JsonName("AUTHORISATION_ERROR") AUTHORISATION_ERROR("AUTHORISATION_ERROR"),
        @JsonName("SERVER_SESSION_ERROR") SERVER_SESSION_ERROR("SERVER_SESSION_ERROR"),
        @JsonName("SSL_ERROR") SSL_ERROR("SSL_ERROR"),
        @JsonName("NFC_ACCESS_CONTROL_ERROR") NFC_ACCESS_CONTROL_ERROR("NFC_ACCESS_CONTROL_ERROR"),
        @JsonName("CONNECTION_ERROR") CONNECTION_ERROR("CONNECTION_ERROR"),
        @JsonName("NFC_ERROR") NFC_ERROR("NFC_ERROR"),
        @JsonName("USER_CANCELLED") USER_CANCELLED("USER_CANCELLED"),
        @JsonName("CAMERA_PERMISSION_DENIED") CAMERA_PERMISSION_DENIED("CAMERA_PERMISSION_DENIED"),
        @JsonName("NO_CHIP") NO_CHIP("NO_CHIP"),
        @JsonName("UNSUPPORTED_DOCUMENT") UNSUPPORTED_DOCUMENT("UNSUPPORTED_DOCUMENT"),
        @JsonName("WRONG_DOCUMENT_TYPE") WRONG_DOCUMENT_TYPE("WRONG_DOCUMENT_TYPE"),
        @JsonName("TOO_MANY_REQUESTS") TOO_MANY_REQUESTS("TOO_MANY_REQUESTS"),
        @JsonName("VIZ_CAPTURE_TIMEOUT") VIZ_CAPTURE_TIMEOUT("VIZ_CAPTURE_TIMEOUT");
    }
}
