package de.valvidex.core.presentation.feature

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.IdentBackend
import camera.standin.StandInCameraX
import de.valvidex.core.IDnowConfig
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.IDnowSDK
import io.idnow.autoident.IDnowAutoIdentActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

/** The document steps of an ident session after the document capture, through the ident screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInCameraX.Provider::class, StandInCameraX.Analysis::class, StandInCameraX.Video::class])
class DocumentStepsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = IdentBackend().token("TST-AUTO1", false)
    private lateinit var controller: ActivityController<IDnowActivity>
    private val ident get() = controller.get()

    private fun open(vararg script: String) {
        backend.script(script.toList()).start()
        IDnowConfig.Builder.getInstance().setCustomEndpoints(listOf(backend.endpoint()))
        Robolectric.buildActivity(IDnowAutoIdentActivity::class.java).setup()
        IDnowSDK.getInstance().startIdent("TST-AUTO1") {}
        until("consent screen") { shadowOf(app).nextStartedActivity != null }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        controller = Robolectric.buildActivity(IDnowActivity::class.java).setup()
        ident.startIdent()
    }

    @After
    fun close() {
        IDnowOrchestrator.getInstance().releaseResources()
        backend.close()
        // The socket client is one per process: a socket cut here reconnects after a second unless
        // it was let go, which the next test's session would undo.
        Thread.sleep(1200)
    }

    @Test
    fun dataInputRefusesAnEmptyFieldThenSendsTheValues() {
        open("START_DOCUMENT_COMPONENT", "SUBMIT_DOCUMENT_DATA_INPUT", "PROCESSING_DATA", "FINISHED")
        type("Licence number", "B072RRE2I55")
        type("Date of issue (DD.MM.YYYY)", "01.02.2020")
        // The issuing country is still empty: continue does not take a tap.
        assertFalse(shown("Continue").isClickable)
        click("Issuing country")
        click("Germany")
        click("Continue")
        until("next step") { "FINISH" in backend.receivedCommands() }
        val input = backend.received().single { it["command"] == "SUBMIT_DOCUMENT_DATA_INPUT" }["data"] as Map<*, *>
        assertEquals(listOf(mapOf("fieldType" to "licenceNumber", "value" to "B072RRE2I55"),
            mapOf("fieldType" to "dateOfIssue", "value" to "01.02.2020"),
            mapOf("fieldType" to "issuingCountry", "value" to "DEU")), input["userInputResults"])
    }

    /** Main looper for 50 ms of clock; a screen's animation runs for ever: 100 ms more at most. */
    private fun step() {
        val looper = shadowOf(Looper.getMainLooper())
        ShadowSystemClock.advanceBy(Duration.ofMillis(50))
        val limit = SystemClock.uptimeMillis() + 100
        while (!looper.isIdle && SystemClock.uptimeMillis() < limit) looper.runOneTask()
        Thread.sleep(20)
    }

    private fun until(what: String, done: () -> Boolean) {
        repeat(300) { if (done()) return; step() }
        fail("no $what; socket saw ${backend.receivedCommands()}")
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The last shown text view reading [text], once there is one. */
    private fun shown(text: String): TextView {
        var found: TextView? = null
        until("'$text'") {
            found = views(ident.window.decorView).filterIsInstance<TextView>().lastOrNull { it.isShown && it.text.toString() == text }
            found != null
        }
        return found!!
    }

    private fun click(text: String) {
        var target: View? = null
        until("'$text' to click") {
            target = generateSequence<View>(shown(text)) { it.parent as? View }.firstOrNull { it.isClickable }
            target != null
        }
        target!!.performClick()
        step()
    }

    /** Types into the field under the label [label]. */
    private fun type(label: String, text: String) {
        val row = shown(label).parent as ViewGroup
        views(row).filterIsInstance<EditText>().single().setText(text)
        step()
    }
}
