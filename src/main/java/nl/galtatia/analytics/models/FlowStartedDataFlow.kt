package nl.galtatia.analytics.models

import androidx.annotation.Keep
import java.util.UUID
import qd.JsonName

/**
 * Payload of a started flow. Unlike the finished payload, instanceId here is required.
 */
@Keep
data class FlowStartedDataFlow(
    @JsonName("name") val name: Name,
    @JsonName("instanceId") val instanceId: UUID,
    @JsonName("configuration") val configuration: Configuration,
) {
    @Keep
    enum class Name(val value: String) {
        @JsonName("VIZOnlyOnePageFlow") VIZOnlyOnePageFlow("VIZOnlyOnePageFlow"),
        @JsonName("VIZOnlyBothSidesFlow") VIZOnlyBothSidesFlow("VIZOnlyBothSidesFlow"),
        @JsonName("NFCWithAccessControlFlow") NFCWithAccessControlFlow("NFCWithAccessControlFlow"),
        @JsonName("NFCOnlyFlow") NFCOnlyFlow("NFCOnlyFlow"),
        @JsonName("NFCWithVIZFlow") NFCWithVIZFlow("NFCWithVIZFlow"),
        @JsonName("NFCWithVIZBothSidesFlow") NFCWithVIZBothSidesFlow("NFCWithVIZBothSidesFlow"),
        @JsonName("NFCWithVIZFallbackFlow") NFCWithVIZFallbackFlow("NFCWithVIZFallbackFlow");
    }
}
