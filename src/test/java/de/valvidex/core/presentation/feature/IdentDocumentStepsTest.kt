package de.valvidex.core.presentation.feature

import android.content.pm.PackageManager
import android.provider.Settings
import androidx.camera.core.CameraSelector
import camera.standin.StandInCamera
import camera.standin.StandInCameraX
import camera.standin.StandInYuvImage
import camera.standin.TestImages
import camera.standin.turnedClockwise
import de.valvidex.ai.websocket.SessionState
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import de.valvidex.core.presentation.IdentSessionRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The document steps of an ident session through the ident screen, the back camera stand-in and the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StandInCameraX.Provider::class, StandInCameraX.Analysis::class, StandInCameraX.Capture::class, StandInYuvImage::class])
class IdentDocumentStepsTest : IdentSessionRig(idCard = true) {

    @Test
    fun documentComponentNamesTheDocumentWhoseInstructionGoesOn() {
        open("TST-AUTO1", "START_DOCUMENT_COMPONENT", "SHOW_DOCUMENT_INSTRUCTION")
        click("Take photo")
        untilFinish()
        // The document instruction goes under its own name, while the front one goes as
        // SHOW_INSTRUCTION.
        assertEquals(listOf("START", "START_DOCUMENT_COMPONENT", "SHOW_DOCUMENT_INSTRUCTION", "FINISH"), backend.receivedCommands())
        assertTrue(seen.toString(), "Your driving licence" in seen)
    }

    @Test
    fun automaticCaptureDetectsTheCardAndSendsItsPicture() {
        open("TST-AUTO1", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION", "FRONT_DOCUMENT_IMAGE_CAPTURE")
        untilFinish()
        // The side prefix is dropped, so FRONT_SEGMENTATION goes as SEGMENTATION.
        assertEquals(listOf("START", "SEGMENTATION", "CLASSIFICATION", "DOCUMENT_IMAGE_CAPTURE", "FINISH"), backend.receivedCommands())
        // The detector found the card where the screen's frame expects it.
        assertTrue(seen.toString(), "Hold steady" in seen)
        // The segmentation frame's shorter side is 352; the capture sends the whole upright frame.
        assertEquals(352 to 625, picture("SEGMENTATION"))
        assertEquals(720 to 1280, picture("DOCUMENT_IMAGE_CAPTURE"))
    }

    @Test
    fun manualCaptureSendsTheStillTakenAgainWithTheShutter() {
        open("TST-MANU1", "SHOW_FRONT_OCR_INSTRUCTION", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION", "FRONT_DOCUMENT_IMAGE_CAPTURE")
        click("Take front photo")
        click("Take photo")
        // One photo is taken again before use; only the used still goes, once.
        click("Take a new photo")
        click("Take photo")
        click("Use this photo")
        untilFinish()
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "SEGMENTATION", "CLASSIFICATION", "DOCUMENT_IMAGE_CAPTURE", "FINISH"),
            backend.receivedCommands())
        // The manual still goes whole, unlike the automatic capture's 352-wide frame.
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
        // The first 720 * 1280 = 921600 bytes are luma; every byte after them is chroma and must
        // be written.
        assertTrue(still.drop(720 * 1280).none { it == 0.toByte() })
    }

    @Test
    fun refusedClassificationShowsFeedbackAndTryAgainCapturesAgain() {
        open("TST-AUTO1", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION=wrong_document", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION",
            "FRONT_DOCUMENT_IMAGE_CAPTURE")
        // Try Again starts the capture again from segmentation.
        click("Try Again")
        untilFinish()
        assertEquals(listOf("START", "SEGMENTATION", "CLASSIFICATION", "SEGMENTATION", "CLASSIFICATION", "DOCUMENT_IMAGE_CAPTURE", "FINISH"),
            backend.receivedCommands())
        assertTrue(seen.toString(), seen.containsAll(listOf("Different document", "Use the same document scanned for the front photo")))
    }

    @Test
    fun documentNotAllowedLetsTheUserChooseAndSendsTheChoice() {
        open("TST-AUTO1", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION=not_allowed", "FRONT_MANUAL_CLASSIFICATION", "FRONT_DOCUMENT_IMAGE_CAPTURE")
        click("Austria")
        click("Driving licence")
        untilFinish()
        assertTrue(seen.toString(), "Document not accepted" in seen)
        val choice = sent("MANUAL_CLASSIFICATION").first()
        // The choice goes as a country code and a type key, not as the labels shown.
        assertEquals(listOf("AT", "DRIVERS_LICENSE"), listOf(choice["document_country_code"], choice["document_type"]))
    }

    @Test
    fun cameraDeniedDialogLeadsToTheSettings() {
        // The camera permission is not granted, so the screen asks for it.
        open("TST-AUTO1", camera = false)
        val request = shadowOf(ident).lastRequestedPermission
        // This answers the request as denied, as the system dialog would.
        ident.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        click("Settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }
}
