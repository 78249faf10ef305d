package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Both fields default to null, so a device with nothing known can be built with no arguments.
 */
@Keep
data class NfcOperationDevice(
    @c_2("extendedLengthSupported")
    val extendedLengthSupported: Boolean? = null,
    @c_2("maxTransceiveLength")
    val maxTransceiveLength: Int? = null
)
