package de.valvidex.core.presentation.feature

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import camera.standin.StandInCameraX
import camera.standin.StandInYuvImage
import de.valvidex.core.domain.storage.BigArgsStore
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import de.valvidex.core.presentation.IdentSessionRig
import de.valvidex.core.presentation.feature.ocr.IDnowOcrResultFragment
import java.io.File
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The document steps of an ident session after the document capture, through the ident screen. */
@Config(shadows = [StandInCameraX.Provider::class, StandInCameraX.Analysis::class, StandInCameraX.Capture::class, StandInYuvImage::class])
class DocumentStepsTest : IdentSessionRig(idCard = true) {

    @Test
    fun dataInputRefusesAnEmptyFieldThenSendsTheValues() {
        open("TST-AUTO1", "START_DOCUMENT_COMPONENT", "SUBMIT_DOCUMENT_DATA_INPUT")
        type("Licence number", "B072RRE2I55")
        type("Date of issue (DD.MM.YYYY)", "01.02.2020")
        // The issuing country is still empty: continue does not take a tap.
        assertFalse(shown("Continue").isClickable)
        click("Issuing country")
        click("Germany")
        click("Continue")
        untilFinish()
        val input = sent("SUBMIT_DOCUMENT_DATA_INPUT").single()
        assertEquals(listOf(mapOf("fieldType" to "licenceNumber", "value" to "B072RRE2I55"),
            mapOf("fieldType" to "dateOfIssue", "value" to "01.02.2020"),
            mapOf("fieldType" to "issuingCountry", "value" to "DEU")), input["userInputResults"])
    }

    /** The front of the card captured by the automatic capture, up to its tracking confirmation. */
    private val frontCapture = arrayOf("SHOW_FRONT_OCR_INSTRUCTION", "FRONT_SEGMENTATION", "FRONT_CLASSIFICATION",
        "FRONT_DOCUMENT_IMAGE_CAPTURE", "FRONT_TRACKING_CONFIRMATION")

    @Test
    fun ocrResultsAreShownAndConfirmed() {
        open("TST-AUTO1", *frontCapture, "FRONT_OCR", "OCR_CONFIRMATION")
        click("Scan front")
        shown("Hello ANNA MARIA ")
        // Without the native tracker the OCR request carries the whole frame and no corners.
        assertNull(sent("OCR").last()["corners"])
        views(ident.window.decorView).filterIsInstance<RecyclerView>().forEach { it.smoothScrollToPosition(it.adapter!!.itemCount - 1) }
        click("Data is correct")
        untilFinish()
        assertEquals(true, sent("OCR_CONFIRMATION").last()["confirmed"])
    }

    @Test
    fun ocrResultsSavedInTheBackgroundAreFreedWhenTheScreenFinishes() {
        open("TST-AUTO1", *frontCapture, "FRONT_OCR", "OCR_CONFIRMATION")
        click("Scan front")
        shown("Hello ANNA MARIA ")
        val key = ident.supportFragmentManager.findFragmentByTag("IDnowOcrResultFragment")!!.requireArguments().getLong("ocr_result_data_key")
        // Saved while in the background, then back on screen: the screen is not recreated but left for good.
        controller.pause().stop().saveInstanceState(Bundle()).restart().start().resume()
        ident.finish()
        controller.pause().stop().destroy()
        val store = IDnowOcrResultFragment::class.java.getDeclaredField("argsStore").apply { isAccessible = true }.get(null) as BigArgsStore
        assertNull(store.retryData(key))
    }

    @Test
    fun failedOcrLeavesNothingToConfirm() {
        open("TST-AUTO1", *frontCapture, "FRONT_OCR=false", "OCR_CONFIRMATION")
        click("Scan front")
        untilFinish()
        assertEquals(true, sent("OCR_CONFIRMATION").last()["confirmed"])
        assertTrue(views(ident.window.decorView).none { it is TextView && it.text.startsWith("Hello") })
    }

    @Test
    fun trackedSecurityFeatureSucceeds() {
        open("TST-AUTO1", *frontCapture, "SHOW_FRONT_SECURITY_INSTRUCTION", "FRONT_TRACKING_CONFIRMATION", "FRONT_SECURITY_FEATURE")
        click("Scan front")
        click("Check security features")
        untilFinish()
        // The tracker (no native library) hands the camera's frame on without corners.
        assertTrue(sent("SECURITY_FEATURE").last()["image_id"] is Number)
        assertNull(sent("SECURITY_FEATURE").last()["corners"])
    }

    @Test
    fun untrackedSecurityFeatureSendsTheCaptureAndGoesOnAfterAFailure() {
        open("TST-AUTO1", *frontCapture.copyOfRange(0, 4), "SHOW_FRONT_SECURITY_INSTRUCTION=short", "FRONT_SECURITY_FEATURE=false")
        click("Scan front")
        click("Check security features")
        val started = stepped
        until("security request") { "SECURITY_FEATURE" in backend.receivedCommands() }
        val answered = SystemClock.uptimeMillis()
        // The failure, the answer to the request, starts the wait in the last step or later.
        val asked = stepped
        untilFinish()
        // At the timer's end (the server's 8 s, not the 15 s default) the front capture went with
        // its corners; a failed check waits 5 s.
        assertTrue("${answered - started} ms", answered - started < 15000)
        assertTrue(sent("SECURITY_FEATURE").last()["corners"] is Map<*, *>)
        assertTrue(SystemClock.uptimeMillis() - asked >= 5000)
    }

    @Test
    fun passportSecondPageIsAskedForAfterTheFrontOcr() {
        open("TST-AUTO1", *frontCapture, "FRONT_OCR=passport", "SHOW_BACK_OCR_INSTRUCTION")
        click("Scan front")
        shown("Signature page of your passport")
        // The flag outlives the session (the next OCR reply sets it): the next test's capture must not see it.
        IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage = false
    }

    @Test
    fun additionalDocumentIsTakenConfirmedAndTheComponentFinished() {
        open("TST-AUTO1", "START_DOCUMENT_COMPONENT", "SHOW_DOCUMENT_INSTRUCTION", "ADDITIONAL_DOCUMENT_IMAGE_CAPTURE",
            "DOCUMENT_IMAGE_CONFIRMATION", "FINISH_DOCUMENT_COMPONENT")
        click("Take photo")
        click("Take photo")
        click("Use this photo")
        untilFinish()
        val image = sent("ADDITIONAL_DOCUMENT_IMAGE_CAPTURE").last()["image"] as Map<*, *>
        assertEquals(listOf(720, 1280), listOf(image["width"], image["height"]))
        val picture = backend.received().last { it["command"] == "ADDITIONAL_DOCUMENT_IMAGE_CAPTURE" }["id"]
        assertEquals(mapOf("confirmed" to true, "image_id" to picture), sent("DOCUMENT_IMAGE_CONFIRMATION").last())
        assertEquals(listOf("DOCUMENT_IMAGE_CONFIRMATION", "FINISH_DOCUMENT_COMPONENT", "FINISH"), backend.receivedCommands().takeLast(3))
    }

    /** Native graphics, as the start command's: the legacy ones decode any file as a picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun uploadedPdfGoesOnAsThePictureAndAnUnreadableFileIsRefused() {
        open("TST-AUTO1", "START_DOCUMENT_COMPONENT", "SHOW_DOCUMENT_INSTRUCTION", "ADDITIONAL_DOCUMENT_IMAGE_CAPTURE",
            "DOCUMENT_IMAGE_CONFIRMATION", "FINISH_DOCUMENT_COMPONENT")
        val text = File(app.cacheDir, "notes.txt").apply { writeText("no picture") }
        val pdf = File(app.cacheDir, "letter.pdf").also { PDDocument().use { d -> d.addPage(PDPage(PDRectangle(400f, 300f))); d.save(it) } }
        for (file in listOf(text, pdf)) {
            click("Upload file")
            val chooser = shadowOf(ident).nextStartedActivityForResult
            shadowOf(ident).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            if (file == text) {
                shown("Something went wrong retrieving the file from your storage")
                click("OK")
                listOf("Upload picture", "Upload file", "Take photo").forEach { shown(it) }
            }
        }
        untilFinish()
        // The PDF's page (400 x 300 points) went as the picture.
        assertEquals(400 to 300, picture("ADDITIONAL_DOCUMENT_IMAGE_CAPTURE"))
        assertEquals(listOf("DOCUMENT_IMAGE_CONFIRMATION", "FINISH_DOCUMENT_COMPONENT", "FINISH"), backend.receivedCommands().takeLast(3))
    }

    @Test
    fun documentWithoutAReadingSupportsNoNfc() {
        open("TST-AUTO1", "DOCUMENT_SUPPORTS_NFC")
        untilFinish()
        assertEquals(false, sent("DOCUMENT_SUPPORTS_NFC").last()["documentSupportsNfc"])
    }

    /** The last shown view reading [text] (or described so), once there is one. */
    private fun shown(text: String) = await("'$text'") { reading(text).lastOrNull() }

    /** Types into the field under the label [label]. */
    private fun type(label: String, text: String) {
        val row = shown(label).parent as ViewGroup
        views(row).filterIsInstance<EditText>().single().setText(text)
        step()
    }
}
