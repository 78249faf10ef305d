/*
 * Reports the outcome of an NFC read: document and operation are required, while chip details, a
 * failure category and a free-text failure reason default to null.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NfcFinishedDataNfc(
    @SerializedName("chip") val chip: NfcChip? = null,
    @SerializedName("document") val document: NfcDocument,
    @SerializedName("operation") val operation: NfcOperation,
    @SerializedName("failure") val failure: Failure? = null,
    @SerializedName("failureReason") val failureReason: String? = null,
) {
    /**
     * Six failure categories, each serialized by its exact name; failureReason is a separate,
     * free-form string.
     */
    @Keep
    enum class Failure(val value: String) {
        @SerializedName("EXPIRED_SDK") EXPIRED_SDK("EXPIRED_SDK"),
        @SerializedName("CANCELLED") CANCELLED("CANCELLED"),
        @SerializedName("READING_CANNOT_START") READING_CANNOT_START("READING_CANNOT_START"),
        @SerializedName("INCONSISTENT_NFC_STATE") INCONSISTENT_NFC_STATE("INCONSISTENT_NFC_STATE"),
        @SerializedName("READ_ERROR") READ_ERROR("READ_ERROR"),
        @SerializedName("OTHER") OTHER("OTHER"),
    }
}
