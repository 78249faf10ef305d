package de.valvidex.core.presentation

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import backend.IdentBackend
import camera.standin.StandInCamera
import camera.standin.StandInCameraX
import camera.standin.TestImages
import camera.standin.turnedClockwise
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSessionActivity
import de.valvidex.core.IDnowConfig
import de.valvidex.core.IDnowOrchestrator
import de.valvidex.core.IDnowResult
import de.valvidex.core.IDnowSDK
import de.valvidex.core.domain.network.IDnowWebSocketClient
import de.valvidex.core.presentation.feature.IDnowActivity
import io.idnow.autoident.IDnowAutoIdentActivity
import java.security.KeyPairGenerator
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock

/**
 * The base of the tests that run an ident session from the launcher against the stand-in backend and
 * drive the ident screen; with [idCard] the back camera sees the specimen ID card.
 */
@RunWith(RobolectricTestRunner::class)
abstract class IdentSessionRig(private val idCard: Boolean = false) {

    /**
     * JvmField exposes these as plain fields to the Java subclasses, which assign result directly.
     */
    @JvmField val app = RuntimeEnvironment.getApplication()
    @JvmField val backend = IdentBackend()
    lateinit var controller: ActivityController<IDnowActivity>
    /**
     * Valid only after open() has built the controller.
     */
    val ident: IDnowActivity get() = controller.get()
    @JvmField var result: IDnowResult? = null
    /** Every text the screens showed while the test waited. */
    val seen = mutableSetOf<String>()

    @Before
    fun cameras() {
        // Without idCard the cameras stay as they are.
        if (!idCard) return
        // The back camera sees the specimen ID card on the desk, its sensor turned a quarter.
        val card = TestImages.documentPage(720, 1280, TestImages.TD1_MRZ, 85.6f / 53.98f, 0.28f).turnedClockwise()
        StandInCameraX.cameras[CameraSelector.LENS_FACING_BACK] = StandInCamera({ card }, StandInCamera.Facing.BACK, 33, 270, 2)
    }

    @After
    fun close() {
        // Removed so the next test does not see the card.
        if (idCard) StandInCameraX.cameras.remove(CameraSelector.LENS_FACING_BACK)
        // The orchestrator is released first, then the socket client and the backend.
        IDnowOrchestrator.getInstance().releaseResources()
        // The socket client is one per process: the closed socket's late callbacks must not reach
        // the next test's session.
        IDnowWebSocketClient.destroyInstance()
        backend.close()
    }

    /** The backend, answering [states] and then ending, as the launcher's endpoint; the launcher opened. */
    fun launch(vararg states: String) {
        // DEFAULT_SCRIPT follows the given states, so every session still ends after them.
        backend.script(states.toList() + IdentBackend.DEFAULT_SCRIPT).start()
        // The endpoint must be set before the launcher activity is built.
        IDnowConfig.Builder.getInstance().setCustomEndpoints(listOf(backend.endpoint()))
        Robolectric.buildActivity(IDnowAutoIdentActivity::class.java).setup()
    }

    /** The ident screen of a session with [code] whose server answers [states] and then ends; [camera] allowed, [start]ed. */
    fun open(code: String, vararg states: String, camera: Boolean = true, start: Boolean = camera) {
        launch(*states)
        IDnowSDK.getInstance().startIdent(code) { result = it }
        // The consent screen's intent is taken off the queue unlaunched; the ident screen is built
        // directly below.
        until("consent screen") { shadowOf(app).nextStartedActivity != null }
        // Granted before setup, so the ident screen finds the permission when it is created.
        if (camera) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        controller = Robolectric.buildActivity(IDnowActivity::class.java).setup()
        if (start) ident.startIdent()
    }

    /** The clock as the last [step] began: what the app did in that step, it did at that time or later. */
    var stepped = 0L

    /** Main looper for 50 ms of clock; an endless animation gets 100 ms more at most. */
    fun step() {
        val looper = shadowOf(Looper.getMainLooper())
        // Taken before the clock moves, so anything done in this step happened at this time or
        // later.
        stepped = SystemClock.uptimeMillis()
        ShadowSystemClock.advanceBy(Duration.ofMillis(50))
        // Tasks that keep posting new ones stop at this limit: at most 150 ms of clock per step in
        // all.
        val limit = SystemClock.uptimeMillis() + 100
        // Texts are taken after each task: a screen shown and hidden within one step is seen too.
        while (!looper.isIdle && SystemClock.uptimeMillis() < limit) { looper.runOneTask(); seen += texts() }
        seen += texts()
        // Real time for the socket and other background threads, which the shadow clock does not
        // drive.
        Thread.sleep(20)
    }

    /** Steps until [find] finds something, and returns that. */
    fun <T : Any> await(what: String, find: () -> T?): T {
        // 600 steps are at least 30 s of clock and 12 s of real sleep before giving up.
        repeat(600) { find()?.let { return it }; step() }
        throw AssertionError("no $what; socket saw ${backend.receivedCommands()}; screen ${texts()}")
    }

    fun until(what: String, done: () -> Boolean) {
        // takeIf turns false into null, so await keeps stepping.
        await(what) { done().takeIf { it } }
    }

    /** Steps until the session's next step was asked for. */
    fun untilFinish(): Unit = until("next step") { "FINISH" in backend.receivedCommands() }

    /** The data of each socket request of that command. */
    fun sent(command: String) = backend.received().filter { it["command"] == command }.map { it["data"] as Map<*, *> }

    /** Width and height of the picture the first request [command] carried. */
    fun picture(command: String): Pair<Int, Int> {
        // Throws if no request of that command was sent.
        val image = sent(command).first()["image"] as Map<*, *>
        // Read as Number, whichever integer type the decoded map holds.
        return (image["width"] as Number).toInt() to (image["height"] as Number).toInt()
    }

    /** The views under [root], hidden ones too. */
    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The shown views of the ident screen, then of the dialog if one shows. */
    fun views(): List<View> = if (!::controller.isInitialized) emptyList() else
        listOfNotNull(ident.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
            .flatMap(::views).filter { it.isShown }

    fun texts() = views().filterIsInstance<TextView>().map { it.text.toString() }

    /** The shown views with [text] or that description (an icon button). */
    fun reading(text: String) = views().filter { (it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text }

    /** Clicks the last enabled view with [text] (or its clickable parent); a list row through its list. */
    fun click(text: String) {
        val target = await("'$text'") {
            // Goes up from the matched view to the first clickable ancestor or a list row, whose
            // parent is an AdapterView.
            reading(text).mapNotNull { generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.isClickable || v.parent is AdapterView<*> } }
                .lastOrNull { it.isEnabled }
        }
        val list = target.parent as? AdapterView<*>
        // Rows go through performItemClick so the list's item listener fires.
        if (list != null) list.performItemClick(target, list.getPositionForView(target), 0) else target.performClick()
        step()
    }

    /** Starts the video selfie from its instructions. */
    fun startVideoSelfie() {
        until("instructions") { "Start video selfie" in texts() }
        // The stand-in SDK refused the licence; the session begins behind that check.
        FaceTecSDK.faceMapEncryptionKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair().public
        click("Start video selfie")
    }

    /** Runs the FaceTec session the ident screen starts (it scans the stand-in front camera) and hands its result back. */
    fun faceTecSession() {
        val started = await("FaceTec session") {
            // Polling takes intents off the queue, so another activity started for a result before
            // FaceTec is dropped.
            shadowOf(ident).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == FaceTecSessionActivity::class.java.name }
        }
        val session = Robolectric.buildActivity(FaceTecSessionActivity::class.java, started).setup().get()
        until("session end") { session.isFinishing }
        // The session's result code and intent are handed to the ident screen as if returned by
        // the platform.
        shadowOf(ident).receiveResult(started, shadowOf(session).resultCode, shadowOf(session).resultIntent)
    }
}
