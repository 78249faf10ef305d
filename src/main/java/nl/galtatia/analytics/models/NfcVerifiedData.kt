package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Data payload for the NFC verified event.
 */
@Keep
data class NfcVerifiedData(
    @SerializedName("nfc")
    val nfc: NfcVerifiedDataNfc
)
