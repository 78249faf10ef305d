package com.bellera.sdk

import camera.standin.StandInCameraX
import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bellera.sdk.core.internal.IadHandler
import com.bellera.sdk.core.model.CameraEvent
import com.bellera.sdk.core.model.FaceDetectionInfo
import com.bellera.sdk.ui.domain.BelleraViewModel
import com.google.mlkit.common.sdkinternal.MlKitContext
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import de.valvidex.core.presentation.IdentSessionRig
import de.valvidex.core.presentation.feature.bellera.IDnowBelleraFragment
import iad.IadServer
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplicationPackageManager

/** The video-liveness, FaceTec and bank-transfer steps of an ident session, through the ident screen. */
@Config(shadows = [StandInCameraX.Provider::class, StandInCameraX.Analysis::class, StandInCameraX.Video::class])
class IdentLivenessStepsTest : IdentSessionRig() {

    @Test
    fun videoLivenessFromInstructionsToTheLivenessRequest() {
        IadServer().start().use { iadServer ->
            IadHandler.endpoint = iadServer.url
            MlKitContext.initializeIfNeeded(app)
            open("TST-AUTO1", "SHOW_BELLERA_INSTRUCTION", "BELLERA_GENERATE_IAD", "BELLERA_LIVENESS")
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
            click("Start recording")

            // Capture screen without the camera permission: the user denies, then is sent to the settings.
            until("permission screen") { "ALLOW CAMERA ACCESS" in composeTexts() }
            val vm = ViewModelProvider(IDnowBelleraFragment.findMe(ident))[BelleraViewModel::class.java]
            val camera = mutableListOf<CameraEvent>()
            val faces = mutableListOf<FaceDetectionInfo>()
            ident.lifecycleScope.launch { vm.cameraEvents.collect { camera += it } }
            ident.lifecycleScope.launch { vm.faceDetectionEvents.collect { faces += it.faceDetectionInfo } }
            composeClick("ALLOW CAMERA ACCESS")
            val request = shadowOf(ident).lastRequestedPermission
            ident.onRequestPermissionsResult(request.requestCode, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
            Shadow.extract<ShadowApplicationPackageManager>(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
            controller.pause().resume()
            composeClick("ALLOW CAMERA ACCESS")
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
            controller.pause().resume()

            // Stand-in front camera: the IAD scenario, then the face in the oval, then the recording.
            until("recording") { CameraEvent.VideoRecordStarted in camera }
            assertEquals(FaceDetectionInfo.GOOD_POSITION, faces.last())
            assertEquals(listOf("START", "SHOW_INSTRUCTION", "BELLERA_GENERATE_IAD"), backend.receivedCommands())
            until("liveness request") { "FINISH" in backend.receivedCommands() }
            val liveness = sent("BELLERA_LIVENESS").first()
            // The stand-in recorder's file (80x60 frames of the phone held upright, 3 s at 30 fps), read for its metadata and uploaded.
            val upload = iadServer.sessions.getValue(liveness["maxScoreFile"] as String)
            assertEquals(IDnowDataStorageManager.getInstance().belleraIAD, upload.metadata.getString("iad"))
            assertTrue(upload.metadata.has("iadResult"))
            assertEquals(listOf(60, 80, 30), listOf("width", "height", "frameRate").map(upload.metadata::getInt))
            assertTrue(upload.video.size % (80 * 60) == 0 && upload.video.size >= 90 * 80 * 60)
            assertEquals(mapOf("bytes" to upload.video.size), liveness["sessions"])
        }
    }

    @Test
    fun faceTecSessionResultGoesToTheBackend() {
        open("TST-AUTO1", "SHOW_FACETEC_INSTRUCTION", "FACETEC_LIVENESS")
        startVideoSelfie()
        // The processor sends the scan, and the backend's result blob ends the session.
        faceTecSession()
        untilFinish()
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "FACETEC_LIVENESS", "FINISH"), backend.receivedCommands())
        assertTrue((sent("FACETEC_LIVENESS").first()["faceMap"] as String).isNotEmpty())
    }

    @Test
    fun faceTecLowQualityAuditTrailIsSentAsTheLowQualityImage() {
        open("TST-AUTO1", "SHOW_FACETEC_INSTRUCTION", "FACETEC_LIVENESS")
        startVideoSelfie()
        faceTecSession()
        untilFinish()
        // The session's low-quality image: a quarter of the 480 high frame that the first audit image shows whole.
        assertEquals(120, (sent("FACETEC_LIVENESS").first()["lowQualityAuditTrail"] as Map<*, *>)["height"])
    }

    @Test
    fun bankTransferDoneEndsTheStep() = assertEquals(listOf(true), bankTransfer {
        type("iban", "DE89 3704 0044 0532 0130 00")
        click("Next")
        type("user", "anna")
        type("pin", "12345")
        click("Next")
        click("Confirm")
    })

    @Test
    fun bankTransferAbortedInTheWizardEndsTheStepUnconfirmed() = assertEquals(listOf(false), bankTransfer { click("Abort") })

    /** The bank-transfer step with [wizard] done in the wizard: what BANKTRANSFER_END reported. */
    private fun bankTransfer(wizard: () -> Unit): List<Any?> {
        open("TST-AUTO1", "BANKTRANSFER_START", "BANKTRANSFER_END")
        click("Start Bank Transfer")
        wizard()
        untilFinish()
        return sent("BANKTRANSFER_END").map { it["transferValidated"] }
    }

    private fun type(field: String, text: String) {
        until("field $field") { ident.window.decorView.findViewWithTag<EditText>("xs2a_input_$field") != null }
        ident.window.decorView.findViewWithTag<EditText>("xs2a_input_$field").setText(text)
    }

    private fun composeNodes(): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        return views(ident.window.decorView).filterIsInstance<ViewRootForTest>()
            .flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    private fun composeTexts() = composeNodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    private fun composeClick(label: String) {
        composeNodes().first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
            .let { generateSequence(it) { n -> n.parent }.first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null } }
            .config.getOrNull(SemanticsActions.OnClick)!!.action!!.invoke()
        step()
    }
}
