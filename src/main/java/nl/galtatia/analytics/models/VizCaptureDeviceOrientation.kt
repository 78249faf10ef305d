package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.c_2

/**
 * Physical and screen orientation are both required and kept apart, because the two can differ.
 */
@Keep
data class VizCaptureDeviceOrientation(
    @field:c_2("physical") val physical: DeviceOrientation,
    @field:c_2("screen") val screen: DeviceOrientation,
)
