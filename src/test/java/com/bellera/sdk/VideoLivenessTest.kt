package com.bellera.sdk

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.provider.Settings
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import camera.standin.StandInCamera
import camera.standin.TestImages
import com.bellera.sdk.core.internal.CameraRecorder
import com.bellera.sdk.core.internal.FaceLocation
import com.bellera.sdk.core.internal.IadHandler
import com.bellera.sdk.core.internal.VideoMetadata
import com.bellera.sdk.core.model.AcquisitionPreset
import com.bellera.sdk.core.model.CameraEvent
import com.bellera.sdk.core.model.FaceDetectionEvent
import com.bellera.sdk.core.model.FaceDetectionInfo
import com.bellera.sdk.core.model.IadConfig
import com.bellera.sdk.core.model.SessionConfig
import com.bellera.sdk.core.model.SessionResponse
import com.bellera.sdk.ui.domain.BelleraViewModel
import com.bellera.sdk.ui.internal.FaceInstruction
import com.bellera.sdk.ui.legacy.getBelleraView
import com.bellera.sdk.ui.model.BelleraPage
import com.bellera.sdk.ui.model.BelleraUiEvent
import com.bellera.sdk.ui.model.UiConfig
import com.bellera.sdk.ui.model.UiSessionConfig
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.face.Face
import iad.IadServer
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityManager
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/** The video-liveness screens and capture, driven through BelleraViewModel and getBelleraView. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class VideoLivenessTest {

    private fun idle() = ShadowLooper.idleMainLooper()

    private fun nodeTexts(root: View): List<String> {
        val provider = (root as ViewGroup).getChildAt(0).accessibilityNodeProvider
        return (0..500).mapNotNull { provider.createAccessibilityNodeInfo(it)?.text?.toString() }
    }

    /** Clicks the Compose node whose text is [label] (or the button around it), as TalkBack would. */
    private fun click(root: View, label: String) {
        val provider = (root as ViewGroup).getChildAt(0).accessibilityNodeProvider
        val text = (0..500).first { provider.createAccessibilityNodeInfo(it)?.text?.toString() == label }
        val id = (text downTo 0).first { provider.createAccessibilityNodeInfo(it)?.isClickable == true }
        provider.performAction(id, AccessibilityNodeInfo.ACTION_CLICK, null)
        idle()
    }

    @Test
    fun instructionsThenPermissionDeniedSettingsThenCapture() {
        // Frames only as the clock moves: the capture page's spinner animates forever.
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16))
        val app = RuntimeEnvironment.getApplication()
        Shadow.extract<ShadowAccessibilityManager>(app.getSystemService(AccessibilityManager::class.java)).apply { setEnabled(true); setTouchExplorationEnabled(true) }
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = controller.get()
        val vm = ViewModelProvider(
            activity,
            BelleraViewModel.create(AcquisitionPreset.SelfieFast, UiSessionConfig(uiConfig = UiConfig(showInstructions = true))),
        )[BelleraViewModel::class.java]
        val events = mutableListOf<BelleraUiEvent>()
        activity.lifecycleScope.launch { vm.uiEvents.collect { events += it } }
        val view = getBelleraView(activity, vm)
        activity.setContentView(view)
        idle()
        assertEquals(BelleraPage.INSTRUCTIONS, vm.currentPage)

        click(view, "CONTINUE")
        assertEquals(BelleraPage.CAMERA_PERMISSION, vm.currentPage)

        // First ask: the system dialog; the user denies.
        click(view, "ALLOW CAMERA ACCESS")
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        idle()
        assertTrue(events.contains(BelleraUiEvent.CameraPermissionDenied))

        // Denied before: the button now opens the app's settings.
        Shadow.extract<ShadowApplicationPackageManager>(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        controller.pause().resume()
        click(view, "ALLOW CAMERA ACCESS")
        val settings: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)

        // Allowed in the settings: back in the app, the capture page shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        controller.pause().resume()
        // The capture page waits for the camera (none here) behind its endless spinner.
        repeat(30) { shadowOf(android.os.Looper.getMainLooper()).runOneTask() }
        assertTrue(nodeTexts(view).contains("Loading…"))
    }

    @Test
    fun faceFeedbackThenRecordingEndSubmittedToIad() {
        IadServer().start().use { server ->
            IadHandler.endpoint = server.url
            // ML Kit's own start-up (done by its content provider in an app).
            MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication())
            val vm = BelleraViewModel(AcquisitionPreset.SelfieFast, UiSessionConfig(iadConfig = IadConfig("iad-challenge")))
            // Front-camera frames: the face found in them reaches the capture page's state.
            val front = StandInCamera({ TestImages.face() }, StandInCamera.Facing.FRONT)
            front.deliver(FaceLocation { vm.session.emit(FaceDetectionEvent(it)) }, 1)
            idle()
            assertEquals(FaceInstruction.GoodPosition, vm.faceDetectionInfo)

            // The IAD scenario samples the camera's first frames.
            val iad = IadHandler(CameraRecorder(vm.session), "iad-challenge")
            front.deliver(iad, 30)
            assertNotNull(iad.result)

            // Recording ended: video and metadata go to the IAD server, which opens a session.
            val video = byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray() + ByteArray(64) { it.toByte() }
            iad.setStream(video)
            iad.submit(iad.buildRequest(VideoMetadata(frameRate = 30), AcquisitionPreset.SelfieFast, SessionConfig(iadConfig = IadConfig("iad-challenge"))))
            val session = server.sessions.getValue(iad.sessionId())
            assertArrayEquals(video, session.video)
            assertEquals("iad-challenge", session.metadata.getString("iad"))
            assertEquals(30, session.metadata.getJSONObject("iadResult").getInt("frames"))

            vm.session.emit(CameraEvent.VideoRecordEnded(SessionResponse("selfie.mp4", iad.sessionId())))
            idle()
            assertNull(vm.faceDetectionInfo)
        }
    }

    @Test
    fun facePositionRules() {
        val frame = Size(640, 480) // oval guide: centre 320,218 and 320 px high
        fun at(left: Int, top: Int, size: Int) = FaceLocation.locate(listOf(Face(Rect(left, top, left + size * 3 / 4, top + size), emptyList())), frame)
        assertEquals(FaceDetectionInfo.NO_FACES_DETECTED, FaceLocation.locate(emptyList(), frame))
        assertEquals(FaceDetectionInfo.GOOD_POSITION, at(212, 74, 288))
        assertEquals(FaceDetectionInfo.FACE_TOO_FAR, at(280, 170, 100))
        assertEquals(FaceDetectionInfo.FACE_TOO_CLOSE, at(100, 0, 470))
        // The preview is mirrored: a face at the frame's left shows on the screen's right.
        assertEquals(FaceDetectionInfo.MOVE_LEFT, at(20, 74, 288))
        assertEquals(FaceDetectionInfo.MOVE_UP, at(212, 180, 288))
    }
}
