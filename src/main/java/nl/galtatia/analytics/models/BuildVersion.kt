/*
 * Gson model of three integer build levels, each optional and null when not known.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BuildVersion (
    @SerializedName("compile")
    val compile: Int? = null,
    @SerializedName("min")
    val min: Int? = null,
    @SerializedName("target")
    val target: Int? = null,
)
