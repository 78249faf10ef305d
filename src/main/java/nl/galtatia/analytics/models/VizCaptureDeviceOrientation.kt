/*
 * Gson-mapped pair of DeviceOrientation values, one physical and one for the screen, both
 * required.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VizCaptureDeviceOrientation(
    @field:SerializedName("physical") val physical: DeviceOrientation,
    @field:SerializedName("screen") val screen: DeviceOrientation,
)
