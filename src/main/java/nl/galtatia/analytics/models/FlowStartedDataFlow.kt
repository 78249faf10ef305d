/*
 * Describes which flow started, with its instance identifier and configuration. Gson reads and
 * writes each field under its annotated name.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import com.google.gson.annotations.SerializedName

@Keep
data class FlowStartedDataFlow(
    @SerializedName("name") val name: Name,
    @SerializedName("instanceId") val instanceId: UUID,
    @SerializedName("configuration") val configuration: Configuration,
) {
    /**
     * Gson matches these constants by their SerializedName text, which here equals both the
     * constant name and value. A new flow name must keep all three the same.
     */
    @Keep
    enum class Name(val value: String) {
        @SerializedName("VIZOnlyOnePageFlow") VIZOnlyOnePageFlow("VIZOnlyOnePageFlow"),
        @SerializedName("VIZOnlyBothSidesFlow") VIZOnlyBothSidesFlow("VIZOnlyBothSidesFlow"),
        @SerializedName("NFCWithAccessControlFlow") NFCWithAccessControlFlow("NFCWithAccessControlFlow"),
        @SerializedName("NFCOnlyFlow") NFCOnlyFlow("NFCOnlyFlow"),
        @SerializedName("NFCWithVIZFlow") NFCWithVIZFlow("NFCWithVIZFlow"),
        @SerializedName("NFCWithVIZBothSidesFlow") NFCWithVIZBothSidesFlow("NFCWithVIZBothSidesFlow"),
        @SerializedName("NFCWithVIZFallbackFlow") NFCWithVIZFallbackFlow("NFCWithVIZFallbackFlow");
    }
}
