/*
 * Keeps a single integer from the JSON key "size" as propertySize.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IcaoDocumentDG3 (
    @SerializedName("size")
    val propertySize: Int
)
