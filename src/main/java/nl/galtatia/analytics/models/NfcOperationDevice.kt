/*
 * Holds the device's NFC extended-length support and maximum transceive length; both fields are
 * optional and default to null.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NfcOperationDevice(
    @SerializedName("extendedLengthSupported")
    val extendedLengthSupported: Boolean? = null,
    @SerializedName("maxTransceiveLength")
    val maxTransceiveLength: Int? = null
)
