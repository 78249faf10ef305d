package nl.galtatia.analytics.models

import androidx.annotation.Keep
import serialization.JsonName

/**
 * App, library and device details are all required when a session is created.
 */
@Keep
data class SessionCreatedSdkData(
    @JsonName("app") val app: App,
    @JsonName("lib") val lib: Lib,
    @JsonName("device") val device: Device,
)
