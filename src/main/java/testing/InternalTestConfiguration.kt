package testing

import app.capture.CameraController
import app.capture.GatedExecutor
import androidx.camera.view.PreviewView
import focus.TouchFocusOverlay

/**
 * An internal test run of the VIZ capture: frames come from the camera [cameraFactory] builds
 * instead of the device camera.
 */
class InternalTestConfiguration(
    val cameraFactory: (GatedExecutor, PreviewView, TouchFocusOverlay, CameraController.CameraFrameCallback) -> CameraController,
)
