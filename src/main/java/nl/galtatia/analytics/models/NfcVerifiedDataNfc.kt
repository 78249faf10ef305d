package nl.galtatia.analytics.models

import androidx.annotation.Keep
import serialization.JsonName

/**
 * NFC data within the verified event payload.
 */
@Keep
data class NfcVerifiedDataNfc(
    @JsonName("verificationStatus")
    val verificationStatus: VerificationStatus
)
