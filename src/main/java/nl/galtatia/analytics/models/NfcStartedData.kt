package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

@Keep
data class NfcStartedData(
    @c_2("nfc")
    val nfc: NfcStartedDataNfc
)
