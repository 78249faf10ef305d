package nl.galtatia.analytics.models

import androidx.annotation.Keep
import json.JsonName

/**
 * Wraps the NFC result under a single "nfc" key.
 */
@Keep
data class NfcFinishedData(
    @JsonName("nfc") val nfc: NfcFinishedDataNfc,
)
