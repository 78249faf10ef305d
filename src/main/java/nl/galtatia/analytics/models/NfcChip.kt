package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Properties of the document's NFC chip.
 * @property accessControlStatus Status of the chip's access control, if known.
 * @property extendedLengthSupported Whether the chip supports extended length, if known.
 */
@Keep
public data class NfcChip(
    @SerializedName("accessControlStatus") val accessControlStatus: AccessControlStatus? = null,
    @SerializedName("extendedLengthSupported") val extendedLengthSupported: Boolean? = null,
)
