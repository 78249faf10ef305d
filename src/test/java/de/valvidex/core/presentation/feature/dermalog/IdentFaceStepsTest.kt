package de.valvidex.core.presentation.feature.dermalog

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.IdentBackend
import camera.standin.StandInCameraX
import camera.standin.StandInYuvImage
import de.valvidex.core.IDnowConfig
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.IDnowSDK
import de.valvidex.core.presentation.feature.IDnowActivity
import io.idnow.autoident.IDnowAutoIdentActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock

/** The face steps of an ident session through the ident screen, the front camera stand-in and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StandInCameraX.Provider::class, StandInCameraX.Analysis::class, StandInCameraX.Capture::class, StandInYuvImage::class])
class IdentFaceStepsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = IdentBackend()
    private lateinit var ident: IDnowActivity
    /** Every text the screens showed while the test waited. */
    private val seen = mutableSetOf<String>()

    /** The ident screen of a session with [code], whose server answers [states] and then ends. */
    private fun open(code: String, vararg states: String) {
        backend.script(states.toList() + listOf("PROCESSING_DATA", "FINISHED")).start()
        IDnowConfig.Builder.getInstance().setCustomEndpoints(listOf(backend.endpoint()))
        Robolectric.buildActivity(IDnowAutoIdentActivity::class.java).setup()
        IDnowSDK.getInstance().startIdent(code) {}
        until("consent screen") { shadowOf(app).nextStartedActivity != null }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ident = Robolectric.buildActivity(IDnowActivity::class.java).setup().get()
        ident.startIdent()
    }

    @After
    fun close() {
        IDnowOrchestrator.getInstance().releaseResources()
        backend.close()
        // The socket client is one per process: let the cut socket go before the next test's session.
        Thread.sleep(1200)
    }

    @Test
    fun automaticSelfieSentAfterTheDelayAndTheComparisonSucceeds() {
        open("TST-AUTO1", "SHOW_FACE_COMPARISON_INSTRUCTION", "FACE_FRONTAL_IMAGE_VERIFICATION", "FACE_COMPARISON")
        click("Start selfie")
        val shown = SystemClock.uptimeMillis()
        until("selfie") { "FRONTAL_IMAGE_VERIFICATION" in backend.receivedCommands() }
        assertTrue(SystemClock.uptimeMillis() - shown >= 3000)
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "FRONTAL_IMAGE_VERIFICATION", "COMPARISON", "FINISH"), backend.receivedCommands())
        assertTrue(seen.toString(), seen.containsAll(listOf("Look straight into the camera", "Your selfie matches your document")))
        // The front camera's last frame (upright 480x640), halved.
        assertEquals(240 to 320, picture("FRONTAL_IMAGE_VERIFICATION"))
    }

    @Test
    fun comparisonAnsweredFalseGoesOnWithoutSuccess() {
        open("TST-AUTO1", "SHOW_FACE_COMPARISON_INSTRUCTION", "FACE_FRONTAL_IMAGE_VERIFICATION", "FACE_COMPARISON=false")
        click("Start selfie")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertFalse(seen.toString(), "Your selfie matches your document" in seen)
    }

    @Test
    fun manualSelfieTakenAgainConfirmedAndSent() {
        open("TST-SELF1", "SHOW_FACE_COMPARISON_INSTRUCTION", "FACE_FRONTAL_IMAGE_VERIFICATION", "FACE_COMPARISON")
        click("Start selfie")
        click("Take photo")
        click("Take it again")
        click("Take photo")
        click("Use this photo")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "FRONTAL_IMAGE_VERIFICATION", "COMPARISON", "FINISH"), backend.receivedCommands())
        // The front camera's still, whole.
        assertEquals(480 to 640, picture("FRONTAL_IMAGE_VERIFICATION"))
    }

    @Test
    fun lookLeftThenRightFramesSentAndEachSucceeds() {
        open("TST-AUTO1", "SHOW_LIVENESS_INSTRUCTION", "FACE_LOOKLEFT_IMAGE_VERIFICATION", "FACE_LOOKRIGHT_IMAGE_VERIFICATION")
        click("Start liveness check")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "LOOKLEFT_IMAGE_VERIFICATION", "LOOKRIGHT_IMAGE_VERIFICATION", "FINISH"), backend.receivedCommands())
        assertTrue(seen.toString(), seen.containsAll(listOf("Turn your head to the left and stop", "Turn your head to the right and stop", "Well done")))
        assertEquals(240 to 320, picture("LOOKLEFT_IMAGE_VERIFICATION"))
        assertEquals(240 to 320, picture("LOOKRIGHT_IMAGE_VERIFICATION"))
    }

    @Test
    fun livenessInstructionThenLivenessRequestWhileSending() {
        open("TST-AUTO1", "SHOW_LIVENESS_INSTRUCTION", "FACE_LIVENESS")
        click("Start liveness check")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "LIVE_DETECTION", "FINISH"), backend.receivedCommands())
        assertTrue(seen.toString(), seen.containsAll(listOf("Turn your head slowly to the right", "Sending your data")))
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

    /** Clicks the shown view with [text] or that description (an icon button). */
    private fun click(text: String) {
        var target: View? = null
        until("'$text'") {
            target = views(ident.window.decorView).lastOrNull {
                it.isShown && ((it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text)
            }
            target != null
        }
        target!!.performClick()
        step()
    }
}
