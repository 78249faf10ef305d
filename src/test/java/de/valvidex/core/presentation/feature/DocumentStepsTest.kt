package de.valvidex.core.presentation.feature

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.recyclerview.widget.RecyclerView
import backend.IdentBackend
import camera.standin.StandInCamera
import camera.standin.StandInCameraX
import camera.standin.StandInYuvImage
import camera.standin.TestImages
import camera.standin.turnedClockwise
import de.valvidex.core.IDnowConfig
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.IDnowSDK
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import io.idnow.autoident.IDnowAutoIdentActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
@Config(shadows = [StandInCameraX.Provider::class, StandInCameraX.Analysis::class, StandInCameraX.Capture::class, StandInYuvImage::class])
class DocumentStepsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = IdentBackend().token("TST-AUTO1", false)
    private lateinit var controller: ActivityController<IDnowActivity>
    private val ident get() = controller.get()

    private fun open(vararg script: String) {
        // The back camera sees the specimen ID card on the desk, its sensor turned a quarter.
        val card = TestImages.documentPage(720, 1280, TestImages.TD1_MRZ, 85.6f / 53.98f, 0.28f).turnedClockwise()
        StandInCameraX.cameras[CameraSelector.LENS_FACING_BACK] = StandInCamera({ card }, StandInCamera.Facing.BACK, 33, 270, 2)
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

    /** The front of the card captured by the automatic capture, up to its tracking confirmation. */
    private val frontCapture = arrayOf("SHOW_FRONT_OCR_INSTRUCTION", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION",
        "FRONT_DOCUMENT_IMAGE_CAPTURE", "FRONT_TRACKING_CONFIRMATION")

    private fun sent(command: String) = backend.received().last { it["command"] == command }["data"] as Map<*, *>

    @Test
    fun ocrResultsAreShownAndConfirmed() {
        open(*frontCapture, "FRONT_OCR", "OCR_CONFIRMATION", "PROCESSING_DATA", "FINISHED")
        click("Scan front")
        shown("Hello ANNA MARIA ")
        // Without the native tracker the OCR request carries the whole frame and no corners.
        assertNull(sent("OCR")["corners"])
        views(ident.window.decorView).filterIsInstance<RecyclerView>().forEach { it.smoothScrollToPosition(it.adapter!!.itemCount - 1) }
        click("Data is correct")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(true, sent("OCR_CONFIRMATION")["confirmed"])
    }

    @Test
    fun failedOcrLeavesNothingToConfirm() {
        open(*frontCapture, "FRONT_OCR=false", "OCR_CONFIRMATION", "PROCESSING_DATA", "FINISHED")
        click("Scan front")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(true, sent("OCR_CONFIRMATION")["confirmed"])
        assertTrue(views(ident.window.decorView).none { it is TextView && it.text.startsWith("Hello") })
    }

    @Test
    fun trackedSecurityFeatureSucceeds() {
        open(*frontCapture, "SHOW_FRONT_SECURITY_INSTRUCTION", "FRONT_TRACKING_CONFIRMATION", "FRONT_SECURITY_FEATURE",
            "PROCESSING_DATA", "FINISHED")
        click("Scan front")
        click("Check security features")
        until("next step") { "FINISH" in backend.receivedCommands() }
        // The tracker (no native library) hands the camera's frame on without corners.
        assertTrue(sent("SECURITY_FEATURE")["image_id"] is Number)
        assertNull(sent("SECURITY_FEATURE")["corners"])
    }

    @Test
    fun untrackedSecurityFeatureSendsTheCaptureAndGoesOnAfterAFailure() {
        open(*frontCapture.copyOfRange(0, 4), "SHOW_FRONT_SECURITY_INSTRUCTION=short", "FRONT_SECURITY_FEATURE=false",
            "PROCESSING_DATA", "FINISHED")
        click("Scan front")
        click("Check security features")
        val started = SystemClock.uptimeMillis()
        until("security request") { "SECURITY_FEATURE" in backend.receivedCommands() }
        val answered = SystemClock.uptimeMillis()
        until("next step") { "FINISH" in backend.receivedCommands() }
        // At the timer's end (the server's 8 s, not the 15 s default) the front capture went with
        // its corners; a failed check waits 5 s.
        assertTrue("${answered - started} ms", answered - started < 15000)
        assertTrue(sent("SECURITY_FEATURE")["corners"] is Map<*, *>)
        assertTrue(SystemClock.uptimeMillis() - answered >= 5000)
    }

    @Test
    fun passportSecondPageIsAskedForAfterTheFrontOcr() {
        open(*frontCapture, "FRONT_OCR=passport", "SHOW_BACK_OCR_INSTRUCTION", "PROCESSING_DATA", "FINISHED")
        click("Scan front")
        shown("Signature page of your passport")
        // The flag outlives the session (the next OCR reply sets it): the next test's capture must not see it.
        IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage = false
    }

    @Test
    fun additionalDocumentIsTakenConfirmedAndTheComponentFinished() {
        open("START_DOCUMENT_COMPONENT", "SHOW_DOCUMENT_INSTRUCTION", "ADDITIONAL_DOCUMENT_IMAGE_CAPTURE",
            "DOCUMENT_IMAGE_CONFIRMATION", "FINISH_DOCUMENT_COMPONENT", "PROCESSING_DATA", "FINISHED")
        click("Take photo")
        click("Take photo")
        click("Use this photo")
        until("next step") { "FINISH" in backend.receivedCommands() }
        val image = sent("ADDITIONAL_DOCUMENT_IMAGE_CAPTURE")["image"] as Map<*, *>
        assertEquals(listOf(720, 1280), listOf(image["width"], image["height"]))
        val picture = backend.received().last { it["command"] == "ADDITIONAL_DOCUMENT_IMAGE_CAPTURE" }["id"]
        assertEquals(mapOf("confirmed" to true, "image_id" to picture), sent("DOCUMENT_IMAGE_CONFIRMATION"))
        assertEquals(listOf("DOCUMENT_IMAGE_CONFIRMATION", "FINISH_DOCUMENT_COMPONENT", "FINISH"), backend.receivedCommands().takeLast(3))
    }

    @Test
    fun documentWithoutAReadingSupportsNoNfc() {
        open("DOCUMENT_SUPPORTS_NFC", "PROCESSING_DATA", "FINISHED")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(false, sent("DOCUMENT_SUPPORTS_NFC")["documentSupportsNfc"])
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
        repeat(600) { if (done()) return; step() }
        fail("no $what; socket saw ${backend.receivedCommands()}")
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The last shown view reading [text] (or described so), once there is one. */
    private fun shown(text: String): View {
        var found: View? = null
        until("'$text'") {
            found = views(ident.window.decorView).lastOrNull {
                it.isShown && ((it as? TextView)?.text?.toString() == text || it !is TextView && it.contentDescription?.toString() == text)
            }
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
