/*
 * Carries frame counts and a best frame time, read from or written to JSON through Gson.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so any key may be absent from the JSON.
 */
@Keep
data class FrameSelectionDelay(
    @SerializedName("acceptableFrameCount") val acceptableFrameCount: Int? = null,
    @SerializedName("bestFrameTime") val bestFrameTime: Int? = null,
    @SerializedName("betterFrameCount") val betterFrameCount: Int? = null,
    @SerializedName("totalFrameCount") val totalFrameCount: Int? = null,
)
