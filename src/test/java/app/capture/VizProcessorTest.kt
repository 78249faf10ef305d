package app.capture

import android.graphics.Bitmap
import android.renderscript.RSRuntimeException
import android.util.SizeF
import android.view.TextureView
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.camera.view.PreviewView
import camera.standin.StandInCamera
import camera.standin.StandInCameraController
import camera.standin.TestImages
import capture.ProcessorListener
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.barcode.internal.BarcodeRegistrar
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import focus.TouchFocusOverlay
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.ocr.engine.mrz.MachineReadableZone
import nl.galtatia.ocr.vizcapture.api.AlternativePageCaptureConfiguration
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.InternalTestConfiguration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VizProcessorTest {
    @Test
    fun withoutTheGpuKernelTheCaptureEndsInAnError() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // What the ML Kit init provider does on a device.
        MlKitContext.initializeIfNeeded(activity, listOf(CommonComponentRegistrar(), VisionCommonRegistrar(), BarcodeRegistrar()))
        val camera = StandInCamera({ TestImages.documentPage() })
        val errors = LinkedBlockingQueue<Throwable>()
        val processor = VizProcessor(activity, PreviewView(activity), ImageView(activity), TextureView(activity), TouchFocusOverlay(activity, null), 0, 0)
            .setListener(ErrorListener(errors))
        processor.runInternalTest(InternalTestConfiguration { executor, _, _, callback -> StandInCameraController(camera, executor, callback) })
        processor.isUseVulkan = true
        processor.startVulkanProbe()

        processor.setCaptureConfigurations(listOf(AlternativePageCaptureConfiguration(PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK)))
            .setAutoCapture(true)
            .bindLifecycle(activity)

        // No libviz_vulkan.so: RenderScript is tried, and its VIZ kernel is not in the app.
        val error = errors.poll(20, TimeUnit.SECONDS)
        assertTrue(error is RSRuntimeException)
        assertEquals(error.message, processor.lastMessage)
        assertTrue(camera.framesDelivered >= 1)
        assertTrue(!processor.isVulkanEnabled)
    }

    private class ErrorListener(private val errors: LinkedBlockingQueue<Throwable>) : ProcessorListener {
        override fun onFrameStatus(
            configuration: PageCaptureConfiguration?, isSizeOK: Boolean?, isBlurEnabled: Boolean?, isGlareOnDocument: Boolean?,
            isFingerOnDocument: Boolean?, isImageZoneFound: Boolean?, isMRZZoneFound: Boolean, hasValidMRZLayout: Boolean,
            isQRCodeZoneFound: Boolean, hasValidQRCodeContent: Boolean, averageBrightness: Float,
        ) = true
        override fun onCaptured(
            pageConfiguration: PageCaptureConfiguration?, image: Bitmap, criteria: QualityCriteria?, features: Features?,
            machineReadableZone: MachineReadableZone?, phone: String?, degraded: Boolean, manual: Boolean,
            numberOfAttempts: Int, expectedNumberOfSides: String?,
        ) {}
        override fun onPreviewSize(size: SizeF) {}
        override fun onGuidanceFrame(size: SizeF, pageConfiguration: PageCaptureConfiguration) {}
        override fun onException(error: Exception) {}
        override fun onError(error: Throwable) {
            errors.add(error)
        }
    }
}
