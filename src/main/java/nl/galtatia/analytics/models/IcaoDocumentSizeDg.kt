/*
 * Gson model mapping JSON key "size" to a required integer propertySize.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IcaoDocumentSizeDg (
    @SerializedName("size")
    val propertySize: Int
)
