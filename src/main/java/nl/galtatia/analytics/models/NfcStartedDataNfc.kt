package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Both fields are required and non-null.
 */
@Keep
data class NfcStartedDataNfc(
    @c_2("config")
    val config: NfcConfig,
    @c_2("libVersion")
    val libVersion: String
)
