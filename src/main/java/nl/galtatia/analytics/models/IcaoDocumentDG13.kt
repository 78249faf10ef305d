/*
 * Gson model holding one integer read from the JSON key "size".
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IcaoDocumentDG13 (
    @SerializedName("size")
    val propertySize: Int
)
