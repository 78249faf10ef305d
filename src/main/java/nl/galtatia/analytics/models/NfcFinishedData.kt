/*
 * Wraps the finished NFC result under the single JSON key nfc.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NfcFinishedData(
    @SerializedName("nfc") val nfc: NfcFinishedDataNfc,
)
