package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Properties of the document's NFC chip.
 * @property accessControlStatus Status of the chip's access control, if known.
 * @property extendedLengthSupported Whether the chip supports extended length, if known.
 */
@Keep
public data class NfcChip(
    @c_2("accessControlStatus") val accessControlStatus: AccessControlStatus? = null,
    @c_2("extendedLengthSupported") val extendedLengthSupported: Boolean? = null,
)
