// Stand-in for the phone's cameras behind CameraX under Robolectric (which has no camera): shadows of
// ProcessCameraProvider and ImageAnalysis. The provider starts without a camera service, binds use
// cases to a stand-in camera per lens and, while the owner is started, hands the frames of that lens's
// camera stand-in (camera.standin: the front camera sees TestImages.face()) to every bound
// ImageAnalysis's analyzer through its executor, a new frame only once the last one was closed (as
// CameraX's backpressure does). Preview and video use cases are bound but get no surface: the stand-in
// has no preview or encoder pipeline, so a recording is started and never finalized.
// Install with @Config(shadows = {StandInCameraX.Provider.class, StandInCameraX.Analysis.class}).
package camera.standin

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import camera.standin.StandInCamera
import camera.standin.StandInImageProxy
import camera.standin.TestImages
import com.google.common.util.concurrent.ListenableFuture
import java.lang.reflect.Proxy
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow

object StandInCameraX {

    /** The lenses' scenes; the back camera has none unless a caller sets one. */
    @JvmField
    val cameras = mutableMapOf(
        CameraSelector.LENS_FACING_FRONT to TestImages.face().let { face -> StandInCamera({ face }, StandInCamera.Facing.FRONT) },
    )

    private class Binding(val owner: LifecycleOwner, val lens: Int, val useCase: UseCase) {
        var last: StandInImageProxy? = null
    }

    private val bindings = mutableListOf<Binding>()
    private var pump: Thread? = null

    @Implements(ProcessCameraProvider::class, isInAndroidSdk = false)
    class Provider {
        /** No camera service to start: the stand-in cameras are there at once. */
        @Implementation
        protected fun initAsync(context: Context): ListenableFuture<Void> = Futures.immediateFuture(null)

        @Implementation
        protected fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
            val lens = selector.lensFacing ?: CameraSelector.LENS_FACING_BACK
            synchronized(bindings) {
                useCases.filterNot { u -> bindings.any { it.useCase === u } }.forEach { bindings += Binding(owner, lens, it) }
                if (pump == null) pump = Thread(::deliver, "stand-in camera").apply { isDaemon = true; start() }
            }
            return camera(lens, selector)
        }

        @Implementation
        protected fun unbind(vararg useCases: UseCase) {
            synchronized(bindings) { bindings.removeAll { it.useCase in useCases } }
        }

        @Implementation
        protected fun unbindAll() {
            synchronized(bindings) { bindings.clear() }
        }

        companion object {
            /** Between tests (Robolectric calls it): nothing stays bound. */
            @Resetter
            @JvmStatic
            fun reset() = synchronized(bindings) { bindings.clear() }
        }
    }

    @Implements(ImageAnalysis::class, isInAndroidSdk = false)
    class Analysis {
        @Volatile
        var target: Pair<Executor, ImageAnalysis.Analyzer>? = null

        @Implementation
        protected fun setAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
            target = executor to analyzer
        }

        @Implementation
        protected fun clearAnalyzer() {
            target = null
        }
    }

    /** A frame every 33 ms to each bound analysis whose owner is started and whose last frame is closed. */
    private fun deliver() {
        while (true) {
            val due = synchronized(bindings) {
                bindings.removeAll { it.owner.lifecycle.currentState == Lifecycle.State.DESTROYED }
                bindings.filter { it.useCase is ImageAnalysis && it.owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
            }
            for (binding in due) {
                val camera = cameras[binding.lens] ?: continue
                val (executor, analyzer) = Shadow.extract<Analysis>(binding.useCase).target ?: continue
                if (binding.last?.closed == false) continue
                val frame = camera.nextFrame()
                binding.last = frame
                executor.execute { analyzer.analyze(frame) }
            }
            Thread.sleep(33)
        }
    }

    private fun camera(lens: Int, selector: CameraSelector): Camera {
        val info = standIn(CameraInfo::class.java) {
            when (it) {
                "hasFlashUnit" -> lens == CameraSelector.LENS_FACING_BACK
                "getLensFacing" -> lens
                "getCameraSelector" -> selector
                "getImplementationType" -> CameraInfo.IMPLEMENTATION_TYPE_FAKE
                "getTorchState" -> MutableLiveData(0)
                else -> null
            }
        }
        val control = standIn(CameraControl::class.java) { null }
        return standIn(Camera::class.java) { if (it == "getCameraInfo") info else if (it == "getCameraControl") control else null }
    }

    /** An interface answered by [answer], else with nothing: a done future, false, 0 or null. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> standIn(type: Class<T>, answer: (String) -> Any?): T =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> "stand-in ${type.simpleName}"
                else -> answer(method.name) ?: when (method.returnType) {
                    ListenableFuture::class.java -> Futures.immediateFuture(null)
                    java.lang.Boolean.TYPE -> false
                    Integer.TYPE -> 0
                    java.lang.Float.TYPE -> 0f
                    java.lang.Long.TYPE -> 0L
                    else -> null
                }
            }
        } as T
}
