/*
 * Gson model for one feature entry in Lib's features map: a nullable string read from JSON key
 * "value".
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LibFeature(
    @SerializedName("value")
    val value: String?,
)
