/*
 * Wraps NfcStartedDataNfc so it serialises under a single "nfc" key.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NfcStartedData(
    @SerializedName("nfc")
    val nfc: NfcStartedDataNfc
)
