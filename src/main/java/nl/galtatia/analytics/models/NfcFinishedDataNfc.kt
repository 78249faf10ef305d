package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * document and operation are required; chip, failure and failureReason default to null.
 */
@Keep
data class NfcFinishedDataNfc(
    @JsonName("chip") val chip: NfcChip? = null,
    @JsonName("document") val document: NfcDocument,
    @JsonName("operation") val operation: NfcOperation,
    @JsonName("failure") val failure: Failure? = null,
    @JsonName("failureReason") val failureReason: String? = null,
) {
    /**
     * failureReason is a separate free-text field and is not tied to this value by the shown code.
     */
    @Keep
    enum class Failure(val value: String) {
        @JsonName("EXPIRED_SDK") EXPIRED_SDK("EXPIRED_SDK"),
        @JsonName("CANCELLED") CANCELLED("CANCELLED"),
        @JsonName("READING_CANNOT_START") READING_CANNOT_START("READING_CANNOT_START"),
        @JsonName("INCONSISTENT_NFC_STATE") INCONSISTENT_NFC_STATE("INCONSISTENT_NFC_STATE"),
        @JsonName("READ_ERROR") READ_ERROR("READ_ERROR"),
        @JsonName("OTHER") OTHER("OTHER"),
    }
}
