package de.valvidex.core.presentation.feature.dermalog

import android.os.SystemClock
import app.res.StringIds
import camera.standin.StandInCameraX
import camera.standin.StandInYuvImage
import com.airbnb.lottie.LottieCompositionFactory
import de.valvidex.core.presentation.IdentSessionRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The face steps of an ident session through the ident screen, the front camera stand-in and the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StandInCameraX.Provider::class, StandInCameraX.Analysis::class, StandInCameraX.Capture::class, StandInYuvImage::class])
class IdentFaceStepsTest : IdentSessionRig() {

    @Test
    fun automaticSelfieSentAfterTheDelayAndTheComparisonSucceeds() {
        open("TST-AUTO1", "SHOW_FACE_COMPARISON_INSTRUCTION", "FACE_FRONTAL_IMAGE_VERIFICATION", "FACE_COMPARISON")
        click("Start selfie")
        // The face state, the answer to the click, starts the delay in the click's step or later.
        val clicked = stepped
        until("selfie") { "FRONTAL_IMAGE_VERIFICATION" in backend.receivedCommands() }
        // 3000 ms is the automatic selfie's delay after the click.
        assertTrue(SystemClock.uptimeMillis() - clicked >= 3000)
        // The finish animation cached, as in a later session: it starts as it is set, before the screen's listener could wait for it.
        LottieCompositionFactory.fromRawResSync(app, StringIds.animationFinished)
        untilFinish()
        // The finish screen also shows the session's token.
        until("finish texts") { texts().containsAll(listOf("Verification data submitted successfully", "TST-AUTO1")) }
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "FRONTAL_IMAGE_VERIFICATION", "COMPARISON", "FINISH"), backend.receivedCommands())
        assertTrue(seen.toString(), seen.containsAll(listOf("Look straight into the camera", "Your selfie matches your document")))
        // The front camera's last frame (upright 480x640), halved.
        assertEquals(240 to 320, picture("FRONTAL_IMAGE_VERIFICATION"))
    }

    @Test
    fun comparisonAnsweredFalseGoesOnWithoutSuccess() {
        open("TST-AUTO1", "SHOW_FACE_COMPARISON_INSTRUCTION", "FACE_FRONTAL_IMAGE_VERIFICATION", "FACE_COMPARISON=false")
        click("Start selfie")
        untilFinish()
        // A false comparison shows no success, yet the session still finishes.
        assertFalse(seen.toString(), "Your selfie matches your document" in seen)
    }

    @Test
    fun manualSelfieTakenAgainConfirmedAndSent() {
        open("TST-SELF1", "SHOW_FACE_COMPARISON_INSTRUCTION", "FACE_FRONTAL_IMAGE_VERIFICATION", "FACE_COMPARISON")
        click("Start selfie")
        click("Take photo")
        // The first photo is dropped; only the second one goes.
        click("Take it again")
        click("Take photo")
        click("Use this photo")
        untilFinish()
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "FRONTAL_IMAGE_VERIFICATION", "COMPARISON", "FINISH"), backend.receivedCommands())
        // The front camera's still, whole.
        assertEquals(480 to 640, picture("FRONTAL_IMAGE_VERIFICATION"))
    }

    @Test
    fun lookLeftThenRightFramesSentAndEachSucceeds() {
        open("TST-AUTO1", "SHOW_LIVENESS_INSTRUCTION", "FACE_LOOKLEFT_IMAGE_VERIFICATION", "FACE_LOOKRIGHT_IMAGE_VERIFICATION")
        click("Start liveness check")
        untilFinish()
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "LOOKLEFT_IMAGE_VERIFICATION", "LOOKRIGHT_IMAGE_VERIFICATION", "FINISH"), backend.receivedCommands())
        assertTrue(seen.toString(), seen.containsAll(listOf("Turn your head to the left and stop", "Turn your head to the right and stop", "Well done")))
        // Look frames are halved like the automatic selfie: 480 x 640 becomes 240 x 320.
        assertEquals(240 to 320, picture("LOOKLEFT_IMAGE_VERIFICATION"))
        assertEquals(240 to 320, picture("LOOKRIGHT_IMAGE_VERIFICATION"))
    }

    @Test
    fun livenessInstructionThenLivenessRequestWhileSending() {
        open("TST-AUTO1", "SHOW_LIVENESS_INSTRUCTION", "FACE_LIVENESS")
        // The message is set by the instruction animation, which loads in the background: read before the click.
        until("instruction") { "Turn your head slowly to the right" in texts() }
        click("Start liveness check")
        untilFinish()
        // The liveness step goes as LIVE_DETECTION.
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "LIVE_DETECTION", "FINISH"), backend.receivedCommands())
        assertTrue(seen.toString(), seen.containsAll(listOf("Turn your head slowly to the right", "Sending your data")))
    }
}
