package com.bellera.sdk.core.domain

import android.content.Context

/**
 * What a UI needs of a session to run a capture: the recording length and starting or stopping
 * the face-aware recording.
 */
interface BasicCameraHandler {
    val recordingDurationMs: Int

    fun startVideoCapture(context: Context)

    fun stopVideoCapture()
}
