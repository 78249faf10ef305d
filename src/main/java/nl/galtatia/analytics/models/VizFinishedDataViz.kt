/*
 * Groups the front and back VizCapture results and a custom section, each left null when its key
 * is absent.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VizFinishedDataViz(
    @SerializedName("back")
    val back: VizCapture? = null,

    @SerializedName("front")
    val front: VizCapture? = null,

    @SerializedName("custom")
    val custom: VizCaptureCustom? = null,
)
