package com.bellera.sdk.ui.domain

import android.util.Size
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.bellera.sdk.core.domain.BasicCameraHandler
import com.bellera.sdk.core.domain.BelleraEventEmitter
import com.bellera.sdk.core.domain.BelleraSession
import com.bellera.sdk.core.model.AcquisitionPreset
import com.bellera.sdk.core.model.SessionConfig
import com.bellera.sdk.ui.internal.FaceInstruction
import com.bellera.sdk.ui.model.UiSessionConfig
import com.bellera.sdk.ui.model.BelleraPage
import com.bellera.sdk.ui.model.BelleraUiEvent
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Shared ViewModel that holds all state and logic for the Bellera SDK.
 * This ViewModel is shared across all pages (Instructions, Camera, and Video).
 * 
 * **State Management:**
 * - Implements mutable state for: showInstructions, videoCaptureStarted, cameraReady, 
 *   previewSize, recordingProgress, faceDetectionInfo, and currentPage
 * 
 * **Safety Features:**
 * - Automatically stops the camera when ViewModel is cleared (onCleared)
 * 
 */
class BelleraViewModel(
    internal val preset: AcquisitionPreset,
    internal val config: UiSessionConfig = UiSessionConfig(),
    internal val session: BelleraSession = BelleraSession(
        preset = preset,
        config = SessionConfig(
            recordingConfig = config.recordingConfig,
            iadConfig = config.iadConfig
        )
    )
) : ViewModel(), BasicCameraHandler by session, BelleraEventEmitter {
    
    // Event channel for easy event handling
    private val _eventChannel = MutableSharedFlow<BelleraUiEvent>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    
    // Exposed Flow for collecting events in the UI
    val uiEvents: SharedFlow<BelleraUiEvent> = _eventChannel.asSharedFlow()
    
    // State properties
    private val showInstructionsState = mutableStateOf(config.uiConfig.showInstructions)
    private val cameraReadyState = mutableStateOf(false)
    private val videoCaptureStartedState = mutableStateOf(false)
    /**
     * The 4x3 size is a placeholder aspect ratio until CameraReady reports a real preview
     * resolution, and resetState restores it.
     */
    private val previewSizeState = mutableStateOf(Size(4, 3))
    private val recordingProgressState = mutableFloatStateOf(0f)
    private val faceDetectionState = mutableStateOf<FaceInstruction?>(null)
    /**
     * Starts on INSTRUCTIONS; resetState does not change the page, so navigation keeps its own
     * page state.
     */
    private val currentPageState = mutableStateOf(BelleraPage.INSTRUCTIONS)

    // Face detection flow
    override val faceDetectionEvents get() = session.faceDetectionEvents
    
    // Camera events flow - for UI state updates
    override val cameraEvents get() = session.cameraEvents

    // Error events flow - for UI error handling
    override val errorEvents get() = session.errorEvents
    /**
     * Delegated to the session like the event flows, so the UI and the session read the same
     * duration.
     */
    override val recordingDurationMs: Int get() = session.recordingDurationMs

    /**
     * Both collectors run in viewModelScope, so they stop when the ViewModel is cleared and no
     * state is written afterwards.
     */
    init {
        // Update UI state from camera events
        viewModelScope.launch {
            cameraEvents.collect(CameraEventCollector(this@BelleraViewModel))
        }
        
        // Update face detection state from face detection events
        viewModelScope.launch {
            faceDetectionEvents.collect(FaceDetectionCollector(this@BelleraViewModel))
        }
    }
    // State getters
    internal val showInstructions2: Boolean get() = showInstructionsState.value
    internal val videoCaptureStarted: Boolean get() = videoCaptureStartedState.value
    internal val cameraReady: Boolean get() = cameraReadyState.value
    internal val previewSize: Size get() = previewSizeState.value
    internal val recordingProgress: Float get() = recordingProgressState.floatValue
    internal val faceDetectionInfo: FaceInstruction? get() = faceDetectionState.value
    val currentPage: BelleraPage get() = currentPageState.value

    // State setters
    
    internal fun setShowInstructions(value: Boolean) {
        showInstructionsState.value = value
    }
    internal fun setVideoCaptureStarted(value: Boolean) {
        videoCaptureStartedState.value = value
    }

    internal fun setCameraReady(value: Boolean) {
        cameraReadyState.value = value
    }

    internal fun setRecordingProgress(value: Float) {
        recordingProgressState.floatValue = value
    }

    internal fun setFaceDetectionInfo(value: FaceInstruction?) {
        faceDetectionState.value = value
    }

    internal fun setCurrentPage(value: BelleraPage) {
        currentPageState.value = value
    }
    
    /**
     * Sends a UI event to the event channel for collection by the UI
     */
    internal fun sendUiEvent(event: BelleraUiEvent) {
        // tryEmit never suspends; with no replay and 64 extra slots, an event sent with no active
        // collector is lost, and once the buffer is full the oldest event is dropped.
        _eventChannel.tryEmit(event)
    }

    internal fun setPreviewSize(value: Size) {
        previewSizeState.value = value
    }

    /**
     * Factory for creating BelleraViewModel with access to the preset.
     */
    companion object Factory {
        /**
         * Produces a create(preset) overload for Java callers that use the default config.
         */
        @JvmOverloads
        fun create(
            preset: AcquisitionPreset,
            config: UiSessionConfig = UiSessionConfig()
        ): ViewModelProvider.Factory {
            return viewModelFactory {
                initializer {
                    BelleraViewModel(preset, config)
                }
            }
        }
    }

    /**
     * Resets all state to initial values.
     * This is useful when restarting the capture process.
     */
    internal fun resetState() {
        // Leaves showInstructions and currentPage unchanged, because this also runs when a
        // recording ends, not only on restart.
        videoCaptureStartedState.value = false
        cameraReadyState.value = false
        previewSizeState.value = Size(4, 3)
        recordingProgressState.floatValue = 0f
        faceDetectionState.value = null
    }

    /**
     * Returns true only when back navigation was handled here by showing the instructions again;
     * false lets the caller handle back.
     */
    fun navigateUp(): Boolean = when (currentPage) {
        BelleraPage.INSTRUCTIONS -> false

        BelleraPage.CAMERA_PERMISSION,
        BelleraPage.VIDEO_CAPTURE -> {
            // State is cleared before capture stops, so a stop event that follows resets fields
            // that are already at their initial values.
            resetState()
            stopVideoCapture()
            // With instructions turned off there is nothing to go back to, so capture is stopped
            // and false is returned.
            if (config.uiConfig.showInstructions) {
                setShowInstructions(true)
                true
            } else {
                false
            }
        }
    }

    /**
     * Clean up resources when ViewModel is cleared.
     * Stops the camera to prevent resource leaks.
     */
    override fun onCleared() {
        super.onCleared()
        // The camera is owned by the session, and stopping it here releases it even if the UI
        // never asked for it to stop.
        session.stopCamera()

    }


}
