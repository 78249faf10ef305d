package nl.galtatia.analytics.models

import androidx.annotation.Keep
import serialization.JsonName

/**
 * Data payload for the NFC verified event.
 */
@Keep
data class NfcVerifiedData(
    @JsonName("nfc")
    val nfc: NfcVerifiedDataNfc
)
