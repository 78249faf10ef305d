package nl.galtatia.ocr.vizcapture.api

import android.os.Looper
import android.renderscript.RSRuntimeException
import androidx.activity.ComponentActivity
import camera.standin.StandInCamera
import camera.standin.StandInCameraController
import camera.standin.TestImages
import com.google.mlkit.common.sdkinternal.MlKitContext
import nl.galtatia.mrtd.model.ReadIDSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.InternalTestConfiguration

@RunWith(RobolectricTestRunner::class)
class VIZCaptureViewTest {
    @Test
    fun withoutTheGpuKernelTheCaptureReportsAFailure() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // What the ML Kit init provider does on a device: the registrars listed in the manifest.
        MlKitContext.initializeIfNeeded(activity)
        val camera = StandInCamera({ TestImages.documentPage() })
        val view = VIZCaptureView(activity)
        activity.setContentView(view)
        // The camera controller is replaced by one fed with a document page image, so frames
        // arrive without a device camera.
        view.setInternalTestConfiguration(InternalTestConfiguration { executor, _, _, callback -> StandInCameraController(camera, executor, callback) })

        var outcome: Pair<CaptureCompletion, Throwable?>? = null
        view.capturePage(
            PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK, null as Array<PageCaptureConfiguration>?,
            CaptureRequestConfiguration.DEFAULT_AUTO, ReadIDSession(),
            object : VisualDocumentCaptureCallback {
                override fun result(
                    status: CaptureCompletion, result: CaptureResult?, captureRequestConfiguration: CaptureRequestConfiguration,
                    allowedPageConfigurations: List<PageCaptureConfiguration>, throwable: Throwable?,
                ) {
                    // Status and cause are kept together so both can be asserted after the wait.
                    outcome = status to throwable
                }
                override fun captureStatusUpdated(captureConfiguration: PageCaptureConfiguration?, qualityAssessment: QualityAssessment?) {}
            },
        )

        // No libviz_vulkan.so, and the VIZ RenderScript kernel is not in the app: the engine fails
        // on the first frame and the view reports it on the main thread.
        val deadline = System.currentTimeMillis() + 20_000
        // The wait is at most 20 s of wall time. Idling in 50 ms steps runs what the view posts to
        // the main thread, and the sleep lets the engine thread work.
        while (outcome == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertEquals(CaptureCompletion.FAILURE, outcome?.first)
        // The reported cause is the RenderScript failure, not a timeout or a camera error.
        assertTrue(outcome?.second is RSRuntimeException)
        // At least one delivered frame shows that the failure came from processing a frame, not
        // from a camera that never started.
        assertTrue(camera.framesDelivered >= 1)
    }
}
