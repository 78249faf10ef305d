package de.valvidex.core.presentation.feature

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import backend.IdentBackend
import camera.standin.StandInCamera
import camera.standin.StandInCameraX
import camera.standin.StandInYuvImage
import camera.standin.TestImages
import camera.standin.turnedClockwise
import de.valvidex.ai.websocket.SessionState
import de.valvidex.core.IDnowConfig
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.IDnowSDK
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import io.idnow.autoident.IDnowAutoIdentActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock

/** The document steps of an ident session through the ident screen, the back camera stand-in and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StandInCameraX.Provider::class, StandInCameraX.Analysis::class, StandInCameraX.Capture::class, StandInYuvImage::class])
class IdentDocumentStepsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = IdentBackend()
    private lateinit var ident: IDnowActivity
    /** Every text the screens showed while the test waited. */
    private val seen = mutableSetOf<String>()

    @Before
    fun backCameraSeesAnIdCard() {
        val card = TestImages.documentPage(720, 1280, TestImages.TD1_MRZ, 85.6f / 53.98f, 0.28f).turnedClockwise()
        StandInCameraX.cameras[CameraSelector.LENS_FACING_BACK] = StandInCamera({ card }, StandInCamera.Facing.BACK, 33, 270, 2)
    }

    /** The ident screen of a session with [code], whose server answers [states] and then ends. */
    private fun open(code: String, vararg states: String, camera: Boolean = true) {
        backend.script(states.toList() + listOf("PROCESSING_DATA", "FINISHED")).start()
        IDnowConfig.Builder.getInstance().setCustomEndpoints(listOf(backend.endpoint()))
        Robolectric.buildActivity(IDnowAutoIdentActivity::class.java).setup()
        IDnowSDK.getInstance().startIdent(code) {}
        until("consent screen") { shadowOf(app).nextStartedActivity != null }
        if (camera) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ident = Robolectric.buildActivity(IDnowActivity::class.java).setup().get()
        if (camera) ident.startIdent()
    }

    @After
    fun close() {
        StandInCameraX.cameras.remove(CameraSelector.LENS_FACING_BACK)
        IDnowOrchestrator.getInstance().releaseResources()
        backend.close()
        // The socket client is one per process: let the cut socket go before the next test's session.
        Thread.sleep(1200)
    }

    @Test
    fun documentComponentNamesTheDocumentWhoseInstructionGoesOn() {
        open("TST-AUTO1", "START_DOCUMENT_COMPONENT", "SHOW_DOCUMENT_INSTRUCTION")
        click("Take photo")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("START", "START_DOCUMENT_COMPONENT", "SHOW_DOCUMENT_INSTRUCTION", "FINISH"), backend.receivedCommands())
        assertTrue(seen.toString(), "Your driving licence" in seen)
    }

    @Test
    fun automaticCaptureDetectsTheCardAndSendsItsPicture() {
        open("TST-AUTO1", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION", "FRONT_DOCUMENT_IMAGE_CAPTURE")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("START", "SEGMENTATION", "CLASSIFICATION", "DOCUMENT_IMAGE_CAPTURE", "FINISH"), backend.receivedCommands())
        // The detector found the card where the screen's frame expects it.
        assertTrue(seen.toString(), "Hold steady" in seen)
        // The segmentation frame's shorter side is 352; the capture sends the whole upright frame.
        assertEquals(352 to 625, picture("SEGMENTATION"))
        assertEquals(720 to 1280, picture("DOCUMENT_IMAGE_CAPTURE"))
    }

    @Test
    fun manualCaptureSendsTheStillTakenWithTheShutter() {
        open("TST-MANU1", "SHOW_FRONT_OCR_INSTRUCTION", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION", "FRONT_DOCUMENT_IMAGE_CAPTURE")
        click("Take front photo")
        click("Take photo")
        click("Use this photo")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "SEGMENTATION", "CLASSIFICATION", "DOCUMENT_IMAGE_CAPTURE", "FINISH"),
            backend.receivedCommands())
        assertEquals(720 to 1280, picture("SEGMENTATION"))
    }

    @Test
    fun planarChromaStillIsConvertedWhole() {
        // A camera that gives its chroma in two planes (pixel stride 1), as some devices do.
        val card = TestImages.documentPage(720, 1280, TestImages.TD1_MRZ, 85.6f / 53.98f, 0.28f).turnedClockwise()
        StandInCameraX.cameras[CameraSelector.LENS_FACING_BACK] = StandInCamera({ card }, StandInCamera.Facing.BACK, 33, 270, 1)
        open("TST-MANU1", "SHOW_FRONT_OCR_INSTRUCTION", "FRONT_SEGMENTATION")
        click("Take front photo")
        click("Take photo")
        until("photo check") { "Use this photo" in seen }
        // The card has no chroma of 0: a value left unfilled would show as a green stripe.
        val still = IDnowDataStorageManager.getInstance().getManualCaptureImageBuffer(SessionState.FRONT_SEGMENTATION).bytes()
        assertTrue(still.drop(720 * 1280).none { it == 0.toByte() })
    }

    @Test
    fun refusedClassificationShowsFeedbackAndTryAgainCapturesAgain() {
        open("TST-AUTO1", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION=wrong_document", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION",
            "FRONT_DOCUMENT_IMAGE_CAPTURE")
        click("Try Again")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("START", "SEGMENTATION", "CLASSIFICATION", "SEGMENTATION", "CLASSIFICATION", "DOCUMENT_IMAGE_CAPTURE", "FINISH"),
            backend.receivedCommands())
        assertTrue(seen.toString(), seen.containsAll(listOf("Different document", "Use the same document scanned for the front photo")))
    }

    @Test
    fun documentNotAllowedLetsTheUserChooseAndSendsTheChoice() {
        open("TST-AUTO1", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION=not_allowed", "FRONT_MANUAL_CLASSIFICATION", "FRONT_DOCUMENT_IMAGE_CAPTURE")
        click("Austria")
        click("Driving licence")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertTrue(seen.toString(), "Document not accepted" in seen)
        val choice = backend.received().first { it["command"] == "MANUAL_CLASSIFICATION" }["data"] as Map<*, *>
        assertEquals(listOf("AT", "DRIVERS_LICENSE"), listOf(choice["document_country_code"], choice["document_type"]))
    }

    @Test
    fun cameraDeniedDialogLeadsToTheSettings() {
        open("TST-AUTO1", camera = false)
        val request = shadowOf(ident).lastRequestedPermission
        ident.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        click("Settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    /** Width and height of the picture the request [command] carried. */
    private fun picture(command: String): Pair<Int, Int> {
        val image = (backend.received().first { it["command"] == command }["data"] as Map<*, *>)["image"] as Map<*, *>
        return (image["width"] as Number).toInt() to (image["height"] as Number).toInt()
    }

    /** Main looper for 50 ms of clock; an endless animation gets 100 ms more at most. */
    private fun step() {
        val looper = shadowOf(Looper.getMainLooper())
        ShadowSystemClock.advanceBy(Duration.ofMillis(50))
        val limit = SystemClock.uptimeMillis() + 100
        while (!looper.isIdle && SystemClock.uptimeMillis() < limit) looper.runOneTask()
        if (::ident.isInitialized) views(ident.window.decorView).filter { it is TextView && it.isShown }.forEach { seen += (it as TextView).text.toString() }
        Thread.sleep(20)
    }

    private fun until(what: String, done: () -> Boolean) {
        repeat(400) { if (done()) return; step() }
        fail("no $what; socket saw ${backend.receivedCommands()}")
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Clicks the shown view with [text] or that description (an icon button); a list row through its list. */
    private fun click(text: String) {
        var target: View? = null
        until("'$text'") {
            target = views(ident.window.decorView).lastOrNull {
                it.isShown && ((it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text)
            }
            target != null
        }
        var row: View = target!!
        while (!row.isClickable && row.parent is View && row.parent !is AdapterView<*>) row = row.parent as View
        val list = row.parent as? AdapterView<*>
        if (list != null) list.performItemClick(row, list.getPositionForView(row), 0) else row.performClick()
        step()
    }
}
