package de.valvidex.core.presentation.feature

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.res.ViewIds
import camera.standin.StandInCameraX
import de.valvidex.core.IDnowResult
import de.valvidex.core.presentation.IdentSessionRig
import de.valvidex.core.presentation.ScreensTestRig
import de.valvidex.core.presentation.capture.video.RecorderService
import de.valvidex.core.presentation.views.IDnowLottieCheckBox
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import screen.StandInScreenCapture

/**
 * The signing, one-time password, screen recording, rating and background jobs of an ident session,
 * through the ident screen and the stand-in backend.
 */
@Config(shadows = [StandInCameraX.Provider::class, StandInCameraX.Analysis::class, StandInCameraX.Video::class,
    StandInScreenCapture.Manager::class, StandInScreenCapture.Projection::class, StandInScreenCapture.Recorder::class])
class IdentSignStepsTest : IdentSessionRig() {

    @Test
    fun phoneNumberTheServerRefusesIsAskedForAgain() {
        open("TST-SIGN1", "ESIGNING_INPUT_MOBILE_NUMBER=invalid", "ESIGNING_INPUT_MOBILE_NUMBER")
        // the number of the start data, prefilled
        click("Confirm")
        click("Yes, send the code")
        until("refusal") { "This phone number is not valid. Please check it." in texts() }
        click("OK")
        ident.findViewById<EditText>(ViewIds.phone_number).setText("15209876543")
        click("Confirm")
        click("Yes, send the code")
        untilFinish()
        assertEquals(listOf("+49 17612345678", "+49 15209876543"), sent("ESIGNING_INPUT_MOBILE_NUMBER").map { "${it["countryCode"]} ${it["mobileNumber"]}" })
    }

    @Test
    fun approvalPhrasesOpenTheirDocumentsAndTheConsentSendsTheCode() {
        open("TST-SIGN1", "ESIGNING_GET_APPROVAL_PHRASES", "ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS")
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
        untilFinish()
        assertEquals(listOf(mapOf("confirm" to true)), sent("ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS"))
        assertEquals(1, backend.sms().size)
    }

    @Test
    fun approvalPhraseTicksStayWhenTheScreenIsMadeAgain() {
        open("TST-SIGN1", "ESIGNING_GET_APPROVAL_PHRASES", "ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS")
        until("phrases") { views().any { it is IDnowLottieCheckBox } }
        ScreensTestRig.showDrawables(ident.window.decorView)
        views().filterIsInstance<IDnowLottieCheckBox>().first().performClick()
        repeat(10) { step() }
        // a configuration change makes the screen again; the first phrase stays ticked in the store
        controller.recreate()
        repeat(10) { step() }
        assertEquals(listOf(true, false, false), views().filterIsInstance<IDnowLottieCheckBox>().map { it.isChecked })
    }

    @Test
    fun wrongSigningCodeIsRefusedAndTheRightOneSigns() {
        open("TST-SIGN1", "ESIGNING_ENTER_OTP", "ESIGNING_SIGNING_SUBMITTED")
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
        untilFinish()
        assertEquals(listOf("RESEND", "000000", backend.sms().last()), sent("ESIGNING_ENTER_OTP").map { it["otpCode"] })
        assertTrue("ESIGNING_SIGNING_SUBMITTED" in backend.receivedCommands())
    }

    @Test
    fun signingCodeWithATrailingSpaceSigns() {
        open("TST-SIGN1", "ESIGNING_ENTER_OTP", "ESIGNING_SIGNING_SUBMITTED")
        until("code screen") { "Resend code" in texts() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        click("Resend code")
        until("SMS") { backend.sms().isNotEmpty() }
        ident.findViewById<EditText>(ViewIds.codeInput).setText(backend.sms().last() + " ")
        click("Sign documents")
        untilFinish()
        assertEquals(listOf("RESEND", backend.sms().last()), sent("ESIGNING_ENTER_OTP").map { it["otpCode"] })
    }

    @Test
    fun wrongOneTimePasswordShowsTheErrorAndTheRightOneGoesOn() {
        open("TST-AUTO1", "ENTER_OTP")
        until("code screen") { "Submit" in texts() }
        ident.findViewById<EditText>(ViewIds.code).setText("000000")
        click("Submit")
        until("error") {
            val toast = shadowOf(app).latestPopupWindow
            toast != null && toast.isShowing && toast.contentView.findViewById<TextView>(ViewIds.toastText).text.toString() == "Verification code does not match."
        }
        ident.findViewById<EditText>(ViewIds.code).setText(backend.sms().single())
        click("Submit")
        untilFinish()
        assertEquals(listOf("000000", backend.sms().single()), sent("ENTER_OTP").map { it["otpCode"] })
    }

    @Test
    fun aNewOneTimePasswordCanBeAskedForAgainWhenTheCountdownHasRun() {
        open("TST-AUTO1", "ENTER_OTP")
        click("Resend code")
        until("new code") { "A new verification code was sent to your number." in texts() }
        // the countdown starts 5 s after that and runs 26 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32))
        click("Resend code")
        until("third code") { backend.sms().size == 3 }
    }

    @Test
    fun livenessIsRecordedWhileItRunsAndUploadedAtItsEnd() {
        open("TST-RECD1", "SHOW_FACETEC_INSTRUCTION", "FACETEC_LIVENESS")
        startVideoSelfie()
        click("Continue")
        val consent = shadowOf(ident).nextStartedActivityForResult
        shadowOf(ident).receiveResult(consent.intent, Activity.RESULT_OK, Intent())
        val recorder = Robolectric.buildService(RecorderService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        faceTecSession()
        until("recording stopped") { shadowOf(app).nextStoppedService != null }
        recorder.destroy()
        untilFinish()
        assertTrue(backend.recordings().toString(), backend.recordings().single().matches(Regex(".*LIVENESS.*: \\d+ bytes")))
    }

    @Test
    fun refusedScreenRecordingEndsInTheRecordingError() {
        open("TST-RECD1", "SHOW_FACETEC_INSTRUCTION", "FACETEC_LIVENESS")
        click("Start video selfie")
        click("Continue")
        shadowOf(ident).receiveResult(shadowOf(ident).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        step()
        assertTrue(texts().toString(), "We could not record your screen, so the identification cannot be completed. Please try again later or with another device." in texts())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun ratingAfterTheFinishLetsTheFinishGoOnWhenTheUserIsBack() {
        open("TST-RATE1")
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
        open("TST-AUTO1", "ENTER_OTP")
        until("code screen") { "Submit" in texts() }
        controller.pause().stop()
        repeat(20) { step() }
        controller.restart().resume()
        ident.findViewById<EditText>(ViewIds.code).setText(backend.sms().single())
        click("Submit")
        untilFinish()
    }

    private fun link(text: String) = views().filterIsInstance<TextView>().firstNotNullOfOrNull { view ->
        (view.text as? Spanned)?.let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).firstOrNull { s.subSequence(s.getSpanStart(it), s.getSpanEnd(it)).toString() == text } }
            ?.let { view to it }
    }
}
