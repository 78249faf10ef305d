package com.bellera.sdk

import camera.standin.StandInCameraX
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import backend.IdentBackend
import com.bellera.sdk.core.internal.IadHandler
import com.bellera.sdk.core.model.CameraEvent
import com.bellera.sdk.core.model.FaceDetectionInfo
import com.bellera.sdk.ui.domain.BelleraViewModel
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSessionActivity
import com.google.mlkit.common.sdkinternal.MlKitContext
import de.valvidex.core.IDnowConfig
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.IDnowSDK
import de.valvidex.core.domain.storage.IDnowDataStorageManager
import de.valvidex.core.presentation.feature.IDnowActivity
import de.valvidex.core.presentation.feature.bellera.IDnowBelleraFragment
import iad.IadServer
import io.idnow.autoident.IDnowAutoIdentActivity
import java.security.KeyPairGenerator
import java.time.Duration
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowSystemClock

/** The video-liveness, FaceTec and bank-transfer steps of an ident session, through the ident screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInCameraX.Provider::class, StandInCameraX.Analysis::class, StandInCameraX.Video::class])
class IdentLivenessStepsTest {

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
    fun videoLivenessFromInstructionsToTheLivenessRequest() {
        IadServer().start().use { iadServer ->
            IadHandler.endpoint = iadServer.url
            MlKitContext.initializeIfNeeded(app)
            open("SHOW_BELLERA_INSTRUCTION", "BELLERA_GENERATE_IAD", "BELLERA_LIVENESS", "PROCESSING_DATA", "FINISHED")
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
            val liveness = backend.received().first { it["command"] == "BELLERA_LIVENESS" }["data"] as Map<*, *>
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
        open("SHOW_FACETEC_INSTRUCTION", "FACETEC_LIVENESS", "PROCESSING_DATA", "FINISHED")
        until("instructions") { views(ident.window.decorView).any { it is TextView && it.isShown && it.text.toString() == "Start video selfie" } }
        // The stand-in SDK refused the licence; the session begins behind that check.
        FaceTecSDK.faceMapEncryptionKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().public
        click("Start video selfie")
        var started: Intent? = null
        until("FaceTec session") {
            started = shadowOf(ident).nextStartedActivityForResult?.intent
            started?.component?.className == FaceTecSessionActivity::class.java.name
        }
        val session = Robolectric.buildActivity(FaceTecSessionActivity::class.java, started).setup().get()
        // The session scans the stand-in front camera's frames, the processor sends the scan, and
        // the backend's result blob ends the session.
        until("session end") { session.isFinishing }
        shadowOf(ident).receiveResult(started, shadowOf(session).resultCode, shadowOf(session).resultIntent)
        until("next step") { "FINISH" in backend.receivedCommands() }
        assertEquals(listOf("START", "SHOW_INSTRUCTION", "FACETEC_LIVENESS", "FINISH"), backend.receivedCommands())
        val scan = backend.received().first { it["command"] == "FACETEC_LIVENESS" }["data"] as Map<*, *>
        assertTrue((scan["faceMap"] as String).isNotEmpty())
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
        open("BANKTRANSFER_START", "BANKTRANSFER_END", "PROCESSING_DATA", "FINISHED")
        click("Start Bank Transfer")
        wizard()
        until("next step") { "FINISH" in backend.receivedCommands() }
        return backend.received().filter { it["command"] == "BANKTRANSFER_END" }.map { (it["data"] as Map<*, *>)["transferValidated"] }
    }

    /** Main looper for 50 ms of clock; the capture page's spinner animates for ever: 100 ms more at most. */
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

    private fun click(text: String) {
        fun clickable(view: View): View? = if (view.isClickable) view else (view.parent as? View)?.let(::clickable)
        var target: View? = null
        until("'$text'") {
            target = views(ident.window.decorView).filter { it is TextView && it.isShown && it.text.toString() == text }
                .mapNotNull(::clickable).lastOrNull()
            target != null
        }
        target!!.performClick()
        step()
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
