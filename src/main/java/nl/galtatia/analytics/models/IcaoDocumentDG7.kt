/*
 * Gson model with an optional list of signature images, defaulting to null.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IcaoDocumentDG7 (
    @SerializedName("signatureImages")
    val signatureImages: List<AnalyticsImage>? = null,
)
