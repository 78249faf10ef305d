package com.bellera.sdk.core.domain

import com.bellera.sdk.core.model.CameraEvent
import com.bellera.sdk.core.model.ErrorEvent
import com.bellera.sdk.core.model.FaceDetectionEvent
import kotlinx.coroutines.flow.SharedFlow

/**
 * The three event streams of a session: camera and recording progress, face-position results and
 * errors.
 */
interface BelleraEventEmitter {
    /**
     * Being SharedFlows, these streams can have several collectors at once.
     */
    val cameraEvents: SharedFlow<CameraEvent>
    val faceDetectionEvents: SharedFlow<FaceDetectionEvent>
    val errorEvents: SharedFlow<ErrorEvent>
}
