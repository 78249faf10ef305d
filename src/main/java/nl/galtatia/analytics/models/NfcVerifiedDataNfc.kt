package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * NFC data within the verified event payload.
 */
@Keep
data class NfcVerifiedDataNfc(
    @SerializedName("verificationStatus")
    val verificationStatus: VerificationStatus
)
