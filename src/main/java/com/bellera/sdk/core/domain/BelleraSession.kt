/*
 * Runs one acquisition session by wrapping a lazily created CameraRecorder and routing SDK events
 * into three typed shared flows. Recording quality and duration are resolved once, from the preset
 * and config, when the session is constructed. startCamera has to run before bindPreview or
 * startVideoCapture can reach a recorder. Before that, both calls do nothing with the camera.
 * stopCamera discards the recorder, so the next startCamera builds a fresh one.
 */
package com.bellera.sdk.core.domain

import android.content.Context
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bellera.sdk.core.internal.CameraRecorder
import com.bellera.sdk.core.model.AcquisitionPreset
import com.bellera.sdk.core.model.CameraEvent
import com.bellera.sdk.core.model.ErrorEvent
import com.bellera.sdk.core.model.FaceDetectionEvent
import com.bellera.sdk.core.model.SessionConfig
import com.bellera.sdk.core.model.BelleraEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * An acquisition session.
 */
class BelleraSession @JvmOverloads constructor(
    val preset: AcquisitionPreset,
    val config: SessionConfig = SessionConfig(),
) : AdvancedCameraHandler, BelleraEventEmitter {

    /**
     * Resolved once at construction by passing the preset to the config's recording settings.
     */
    val qualitySelector = config.recordingConfig.getActualQualitySelector(preset)

    override val recordingDurationMs: Int =
        config.recordingConfig.getActualRecordingDurationMs(preset)

    /**
     * Set to true by startVideoCapture and to false by stopVideoCapture, whether or not a recorder
     * exists.
     */
    var videoCapturing = false
    private var videoRecorder: CameraRecorder? = null

    // ── Event flows ───────────────────────────────────────────────────────
    override val cameraEvents = MutableSharedFlow<CameraEvent>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val faceDetectionEvents = MutableSharedFlow<FaceDetectionEvent>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val errorEvents = MutableSharedFlow<ErrorEvent>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Routes each event to the flow for its subtype, and any other subtype is silently dropped.
     * Because each flow has 64 extra slots with DROP_OLDEST, tryEmit never fails or suspends. A
     * collector more than 64 events behind loses the oldest ones, and with no replay, events
     * emitted before a collector subscribes are lost.
     */
    fun emit(event: BelleraEvent) {
        when (event) {
            is CameraEvent -> cameraEvents.tryEmit(event)
            is FaceDetectionEvent -> faceDetectionEvents.tryEmit(event)
            is ErrorEvent -> errorEvents.tryEmit(event)
        }
    }

    /** Bind a PreviewView for live camera preview. Has no effect before the camera is started. */
    override fun bindPreview(previewView: PreviewView?) {
        videoRecorder?.attachPreview(previewView)
    }

    /** Initialise the camera. */
    override suspend fun startCamera(context: Context, lifecycleOwner: LifecycleOwner) {
        // Reuses an existing recorder, so calling startCamera again only re-initialises the
        // camera.
        if (videoRecorder == null) {
            videoRecorder = CameraRecorder(this)
        }

        videoRecorder?.initializeCamera(context, lifecycleOwner)
    }

    /** Begin recording. */
    override fun startVideoCapture(context: Context) {
        videoCapturing = true
        videoRecorder?.startFaceAwareRecording(context)
    }

    /** Release camera resources. */
    override fun stopCamera() {
        videoRecorder?.stopCamera()
        // Cleared so that a later startCamera creates a new recorder.
        videoRecorder = null
    }

    /** Stop the ongoing video capture. */
    override fun stopVideoCapture() {
        videoRecorder?.releaseFaceAnalyzer()
        videoCapturing = false
    }

    /* ── Convenience overloads (no suspend required) ──────────────────────── */
    @JvmOverloads
    fun startCamera(context: Context, lifecycleOwner: LifecycleOwner, onReady: (() -> Unit)? = null) {
        // Runs in the owner's lifecycleScope, so the start is cancelled if the owner is destroyed,
        // and onReady runs only after startCamera returns.
        lifecycleOwner.lifecycleScope.launch {
            startCamera(context, lifecycleOwner)
            onReady?.invoke()
        }
    }
}
