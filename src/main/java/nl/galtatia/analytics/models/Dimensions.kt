/*
 * A width and height pair, serialized by Gson under "width" and "height".
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Dimensions(
    @SerializedName("width")  val width: Int,
    @SerializedName("height") val height: Int,
)
