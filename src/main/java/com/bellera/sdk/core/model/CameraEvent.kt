package com.bellera.sdk.core.model

import android.util.Size

/**
 * Events from camera setup and recording; VideoRecordEnded carries the resulting video path and
 * metadata.
 */
sealed class CameraEvent : BelleraEvent() {
    /**
     * The preview resolution may be null.
     */
    data class CameraReady(val previewResolution: Size?) : CameraEvent()
    object VideoRecordStarted : CameraEvent()
    object VideoCaptureStarted : CameraEvent()

    /**
     * Event reporting the progress of the video recording.
     * @param progress current recording progress
     */
    data class VideoRecordProgress(val progress: Float): CameraEvent()
    data class VideoRecordEnded(val response: SessionResponse): CameraEvent()
}
