/*
 * Turns each camera event from the session into calls on the view model's state setters; the view
 * model collects the session's camera events with it from its init block.
 */
package com.bellera.sdk.ui.domain

import com.bellera.sdk.core.model.CameraEvent
import kotlinx.coroutines.flow.FlowCollector

internal class CameraEventCollector(private val model: BelleraViewModel): FlowCollector<CameraEvent> {

    override suspend fun emit(value: CameraEvent) {
        handleEvent(value)
    }

    private fun handleEvent(event: CameraEvent) {
        when (event) {
            is CameraEvent.CameraReady -> {
                // A null resolution keeps the earlier preview size, which starts as 4x3.
                event.previewResolution?.let { model.setPreviewSize(it) }
                model.setCameraReady(true)
            }
            CameraEvent.VideoCaptureStarted -> model.setVideoCaptureStarted(true)
            // Recording start changes no state here.
            CameraEvent.VideoRecordStarted -> Unit
            is CameraEvent.VideoRecordProgress -> model.setRecordingProgress(event.progress)
            is CameraEvent.VideoRecordEnded -> model.resetState()
        }
    }
}
