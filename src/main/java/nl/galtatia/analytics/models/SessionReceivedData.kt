package nl.galtatia.analytics.models

import androidx.annotation.Keep
import qd.JsonName

/**
 * Payload for SessionReceivedEvent. All three parts are required, so a value is never built
 * without app, lib and device.
 */
@Keep
public data class SessionReceivedData(
    /**
     * app.
     */
    @JsonName("app")
    public val app: App,

    /**
     * lib.
     */
    @JsonName("lib")
    public val lib: Lib,

    /**
     * device.
     */
    @JsonName("device")
    public val device: Device,
)
