package de.valvidex.core.presentation.feature

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.res.ViewIds
import backend.IdentBackend
import camera.standin.StandInCameraX
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSessionActivity
import de.valvidex.core.IDnowConfig
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.IDnowResult
import de.valvidex.core.IDnowSDK
import de.valvidex.core.presentation.ScreensTestRig
import de.valvidex.core.presentation.capture.video.RecorderService
import de.valvidex.core.presentation.views.IDnowLottieCheckBox
import io.idnow.autoident.IDnowAutoIdentActivity
import java.io.File
import java.security.KeyPairGenerator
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import screen.StandInScreenCapture

/**
 * The signing, one-time password, screen recording, rating and background jobs of an ident session,
 * through the ident screen and the stand-in backend.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInCameraX.Provider::class, StandInCameraX.Analysis::class, StandInCameraX.Video::class,
    StandInScreenCapture.Manager::class, StandInScreenCapture.Projection::class, StandInScreenCapture.Recorder::class])
class IdentSignStepsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = IdentBackend()
    private lateinit var controller: ActivityController<IDnowActivity>
    private val ident get() = controller.get()
    private var result: IDnowResult? = null

    private fun open(code: String, vararg script: String) {
        backend.script(script.toList()).start()
        IDnowConfig.Builder.getInstance().setCustomEndpoints(listOf(backend.endpoint()))
        Robolectric.buildActivity(IDnowAutoIdentActivity::class.java).setup()
        IDnowSDK.getInstance().startIdent(code) { result = it }
        until("first screen") { shadowOf(app).nextStartedActivity != null }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        controller = Robolectric.buildActivity(IDnowActivity::class.java).setup()
        ident.startIdent()
    }

    @After
    fun close() {
        IDnowOrchestrator.getInstance().releaseResources()
        backend.close()
        // the socket client is one per process: let the cut socket settle before the next session
        Thread.sleep(1200)
    }

    @Test
    fun phoneNumberTheServerRefusesIsAskedForAgain() {
        open("TST-SIGN1", "ESIGNING_INPUT_MOBILE_NUMBER=invalid", "ESIGNING_INPUT_MOBILE_NUMBER", "PROCESSING_DATA", "FINISHED")
        // the number of the start data, prefilled
        click("Confirm")
        click("Yes, send the code")
        until("refusal") { "This phone number is not valid. Please check it." in texts() }
        click("OK")
        ident.findViewById<EditText>(ViewIds.phone_number).setText("15209876543")
        click("Confirm")
        click("Yes, send the code")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("+49 17612345678", "+49 15209876543"), sent("ESIGNING_INPUT_MOBILE_NUMBER").map { "${it["countryCode"]} ${it["mobileNumber"]}" })
    }

    @Test
    fun approvalPhrasesOpenTheirDocumentsAndTheConsentSendsTheCode() {
        open("TST-SIGN1", "ESIGNING_GET_APPROVAL_PHRASES", "ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS", "PROCESSING_DATA", "FINISHED")
        until("link") { link("Loan agreement") != null }
        link("Loan agreement")!!.let { (text, span) -> span.onClick(text) }
        step()
        val page = shadowOf(views().filterIsInstance<WebView>().single()).lastLoadedUrl
        assertTrue(page, File(page.substringAfter("?file://")).readText().startsWith("%PDF"))
        ident.onBackPressed()
        ScreensTestRig.showDrawables(ident.window.decorView)
        repeat(3) {
            views().filterIsInstance<IDnowLottieCheckBox>().first { !it.isChecked }.performClick()
            step()
        }
        click("Accept and send code")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf(mapOf("confirm" to true)), sent("ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS"))
        assertEquals(1, backend.sms().size)
    }

    @Test
    fun wrongSigningCodeIsRefusedAndTheRightOneSigns() {
        open("TST-SIGN1", "ESIGNING_ENTER_OTP", "ESIGNING_SIGNING_SUBMITTED", "PROCESSING_DATA", "FINISHED")
        until("code screen") { "Resend code" in texts() }
        // a new code can be asked for after 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        click("Resend code")
        until("SMS") { backend.sms().isNotEmpty() }
        ident.findViewById<EditText>(ViewIds.codeInput).setText("000000")
        click("Sign documents")
        until("refusal") { sent("ESIGNING_ENTER_OTP").size == 2 }
        repeat(10) { step() }
        assertFalse("ESIGNING_SIGNING_SUBMITTED" in backend.receivedCommands())
        ident.findViewById<EditText>(ViewIds.codeInput).setText(backend.sms().last())
        click("Sign documents")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("RESEND", "000000", backend.sms().last()), sent("ESIGNING_ENTER_OTP").map { it["otpCode"] })
        assertTrue("ESIGNING_SIGNING_SUBMITTED" in backend.receivedCommands())
    }

    @Test
    fun wrongOneTimePasswordShowsTheErrorAndTheRightOneGoesOn() {
        open("TST-AUTO1", "ENTER_OTP", "PROCESSING_DATA", "FINISHED")
        until("code screen") { "Submit" in texts() }
        ident.findViewById<EditText>(ViewIds.code).setText("000000")
        click("Submit")
        until("error") {
            val toast = shadowOf(app).latestPopupWindow
            toast != null && toast.isShowing && toast.contentView.findViewById<TextView>(ViewIds.toastText).text.toString() == "Verification code does not match."
        }
        ident.findViewById<EditText>(ViewIds.code).setText(backend.sms().single())
        click("Submit")
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("000000", backend.sms().single()), sent("ENTER_OTP").map { it["otpCode"] })
    }

    @Test
    fun livenessIsRecordedWhileItRunsAndUploadedAtItsEnd() {
        open("TST-RECD1", "SHOW_FACETEC_INSTRUCTION", "FACETEC_LIVENESS", "PROCESSING_DATA", "FINISHED")
        until("instructions") { "Start video selfie" in texts() }
        // The stand-in SDK refused the licence; the session begins behind that check.
        FaceTecSDK.faceMapEncryptionKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().public
        click("Start video selfie")
        click("Continue")
        val consent = shadowOf(ident).nextStartedActivityForResult
        shadowOf(ident).receiveResult(consent.intent, Activity.RESULT_OK, Intent())
        val recorder = Robolectric.buildService(RecorderService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        var started: Intent? = null
        until("FaceTec session") {
            started = shadowOf(ident).nextStartedActivityForResult?.intent
            started?.component?.className == FaceTecSessionActivity::class.java.name
        }
        val session = Robolectric.buildActivity(FaceTecSessionActivity::class.java, started).setup().get()
        until("session end") { session.isFinishing }
        shadowOf(ident).receiveResult(started, shadowOf(session).resultCode, shadowOf(session).resultIntent)
        until("recording stopped") { shadowOf(app).nextStoppedService != null }
        recorder.destroy()
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertTrue(backend.recordings().toString(), backend.recordings().single().matches(Regex(".*LIVENESS.*: \\d+ bytes")))
    }

    @Test
    fun refusedScreenRecordingEndsInTheRecordingError() {
        open("TST-RECD1", "SHOW_FACETEC_INSTRUCTION", "FACETEC_LIVENESS", "PROCESSING_DATA", "FINISHED")
        click("Start video selfie")
        click("Continue")
        shadowOf(ident).receiveResult(shadowOf(ident).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        step()
        assertTrue(texts().toString(), "We could not record your screen, so the identification cannot be completed. Please try again later or with another device." in texts())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun ratingAfterTheFinishLetsTheFinishGoOnWhenTheUserIsBack() {
        open("TST-RATE1", "PROCESSING_DATA", "FINISHED")
        click("Rate now")
        assertEquals("market://details?id=io.idnow.autoident", shadowOf(app).nextStartedActivity.dataString)
        repeat(100) { step() }
        assertNull(result)
        controller.pause().stop().restart().resume()
        until("result") { result != null }
        assertEquals(IDnowResult.ResultType.FINISHED, result!!.resultType)
    }

    @Test
    fun stepGoesOnAfterTheAppWasInTheBackground() {
        open("TST-AUTO1", "ENTER_OTP", "PROCESSING_DATA", "FINISHED")
        until("code screen") { "Submit" in texts() }
        controller.pause().stop()
        repeat(20) { step() }
        controller.restart().resume()
        ident.findViewById<EditText>(ViewIds.code).setText(backend.sms().single())
        click("Submit")
        until("next step") { "FINISH" in backend.receivedCommands() }
    }

    /** The data of each socket request of that command. */
    private fun sent(command: String) = backend.received().filter { it["command"] == command }.map { it["data"] as Map<*, *> }

    /** Main looper for 50 ms of clock; an endless animation gets 100 ms more at most. */
    private fun step() {
        val looper = shadowOf(Looper.getMainLooper())
        ShadowSystemClock.advanceBy(Duration.ofMillis(50))
        val limit = SystemClock.uptimeMillis() + 100
        while (!looper.isIdle && SystemClock.uptimeMillis() < limit) looper.runOneTask()
        Thread.sleep(20)
    }

    private fun until(what: String, done: () -> Boolean) {
        repeat(300) { if (done()) return; step() }
        fail("no $what; socket saw ${backend.receivedCommands()}; screen ${texts()}")
    }

    /** The shown views of the dialog if one shows, else of the ident screen. */
    private fun views(): List<View> {
        val dialog = ShadowDialog.getLatestDialog()
        fun all(view: View): List<View> = if (!view.isShown) emptyList()
            else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        return all(if (dialog != null && dialog.isShowing) dialog.window!!.decorView else ident.window.decorView)
    }

    private fun texts() = views().filterIsInstance<TextView>().map { it.text.toString() }

    private fun link(text: String) = views().filterIsInstance<TextView>().firstNotNullOfOrNull { view ->
        (view.text as? Spanned)?.let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).firstOrNull { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)).toString() == text } }
            ?.let { view to it }
    }

    private fun click(text: String) {
        fun clickable(view: View): View? = if (view.isClickable) view else (view.parent as? View)?.let(::clickable)
        var target: View? = null
        until("'$text'") {
            target = views().filter { it is TextView && it.text.toString() == text }.mapNotNull(::clickable).lastOrNull { it.isEnabled }
            target != null
        }
        target!!.performClick()
        step()
    }
}
