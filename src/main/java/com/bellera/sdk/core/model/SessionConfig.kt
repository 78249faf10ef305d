package com.bellera.sdk.core.model

/**
 * Configuration of a session.
 *
 * @property recordingConfig The configuration to use for the camera.
 */
data class SessionConfig @JvmOverloads constructor(
    val recordingConfig: RecordingConfig = RecordingConfig(),
    val iadConfig: IadConfig = IadConfig()
)
