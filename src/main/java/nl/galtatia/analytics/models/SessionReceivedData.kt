/*
 * Payload of SessionReceivedEvent, made of three required objects, App, Lib and Device, serialized
 * under the keys app, lib and device.
 */
package nl.galtatia.analytics.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
public data class SessionReceivedData(
    /**
     * app.
     */
    @SerializedName("app")
    public val app: App,

    /**
     * lib.
     */
    @SerializedName("lib")
    public val lib: Lib,

    /**
     * device.
     */
    @SerializedName("device")
    public val device: Device,
)
