// Stand-in for the phone's cameras behind CameraX under Robolectric (which has no camera): shadows of
// ProcessCameraProvider, ImageAnalysis and ImageCapture. The provider starts without a camera
// service, binds use cases to a stand-in camera per lens and, while the owner is started, hands the
// frames of that lens's camera stand-in (camera.standin: the front camera sees TestImages.face(), the
// phone held upright) to every bound ImageAnalysis's analyzer through its executor, a new frame only
// once the last one was closed (as CameraX's backpressure does); a bound ImageCapture's still is that
// lens's next frame. Preview gets no surface. The Recorder shadow stands in for the video
// encoder and muxer: a recording started on a Recorder whose VideoCapture is bound to a started owner
// writes each frame of that lens's camera (its luma, an eighth of the size each way, as raw 8-bit
// frames) to the output options' file, reports Start, Status and, once stopped, Finalize to the
// listener through its executor, and tells the media framework (Robolectric's MediaExtractor and
// MediaMetadataRetriever) the track it wrote.
// Install with @Config(shadows = {StandInCameraX.Provider.class, StandInCameraX.Analysis.class,
// StandInCameraX.Video.class, StandInCameraX.Capture.class}).
package camera.standin

import android.content.Context
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.AudioStats
import androidx.core.util.Consumer
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.OutputResults
import androidx.camera.video.PendingRecording
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.RecordingStats
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import camera.standin.StandInCamera
import camera.standin.StandInImageProxy
import camera.standin.TestImages
import com.google.common.util.concurrent.ListenableFuture
import java.io.FileOutputStream
import java.lang.reflect.Proxy
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

object StandInCameraX {

    /**
     * The lenses' scenes; the back camera has none unless a caller sets one. The phone is held
     * upright: the front sensor sees the portrait scene turned a quarter and says 270°, as on most phones.
     */
    @JvmField
    val cameras = mutableMapOf(
        CameraSelector.LENS_FACING_FRONT to TestImages.face(480, 640).turnedClockwise().let { face -> StandInCamera({ face }, StandInCamera.Facing.FRONT, 33, 270) },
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
            // Unlike CameraX, which throws when no camera matches the selector or a use case is
            // bound to another owner, any lens binds here and a use case already bound is left as
            // it is.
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
            fun reset() = synchronized(bindings) { bindings.clear(); takes.clear() }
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

    @Implements(ImageCapture::class, isInAndroidSdk = false)
    class Capture {
        @RealObject
        private lateinit var capture: ImageCapture

        /** The bound lens's next frame as the still, handed to the callback through its executor. */
        @Implementation
        protected fun takePicture(executor: Executor, callback: ImageCapture.OnImageCapturedCallback) {
            val camera = synchronized(bindings) { bindings.firstOrNull { it.useCase === capture } }?.let { cameras[it.lens] }
            executor.execute {
                // The still is a YUV_420_888 frame, where CameraX's default capture hands this
                // callback a JPEG image.
                if (camera != null) callback.onCaptureSuccess(camera.nextFrame())
                else callback.onError(ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null))
            }
        }
    }

    /** A recording in progress: the file the stand-in encoder writes and where its events go. */
    private class Take(val pending: PendingRecording, val recording: Recording) {
        private val options = pending.member("getOutputOptions")
        private val file = (options as FileOutputOptions).file
        private val out = FileOutputStream(file)
        private var frames = 0
        private var size = 0 to 0
        private var rotation = 0
        private var stopped = false

        @Suppress("UNCHECKED_CAST")
        fun emit(event: VideoRecordEvent) = (pending.member("getListenerExecutor") as Executor).execute { (pending.member("getEventListener") as Consumer<VideoRecordEvent>).accept(event) }

        fun stats(): RecordingStats {
            val audio = hidden(AudioStats::class.java, "of", AudioStats.AUDIO_STATE_DISABLED, null, AudioStats.AUDIO_AMPLITUDE_NONE, 0L)
            return hidden(RecordingStats::class.java, "of", frames * FRAME_NANOS, file.length(), audio) as RecordingStats
        }

        @Synchronized
        fun record(frame: StandInImageProxy) {
            frame.close()
            if (stopped) return
            val plane = frame.planes[0]
            val luma = plane.buffer
            size = frame.width / 8 to frame.height / 8
            rotation = frame.imageInfo.rotationDegrees
            out.write(ByteArray(size.first * size.second) { luma.get((it / size.first) * 8 * plane.rowStride + (it % size.first) * 8) })
            frames++
            emit(hidden(VideoRecordEvent::class.java, "status", options, stats()) as VideoRecordEvent)
        }

        @Synchronized
        fun stop() {
            stopped = true
            out.close()
            val path = file.absolutePath
            val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_RAW, size.first, size.second)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, (1_000_000_000 / FRAME_NANOS).toInt())
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, file.readBytes())
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, MediaFormat.MIMETYPE_VIDEO_RAW)
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation.toString())
            if (frames > 0) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, (file.length() * 8 * 1_000_000_000 / (frames * FRAME_NANOS)).toString())
            }
            val results = hidden(OutputResults::class.java, "of", Uri.fromFile(file))
            emit(if (frames > 0) hidden(VideoRecordEvent::class.java, "finalize", options, stats(), results) as VideoRecordEvent
                else hidden(VideoRecordEvent::class.java, "finalizeWithError", options, stats(), results, VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA, null) as VideoRecordEvent)
        }
    }

    private val takes = mutableListOf<Take>()
    private var takeIds = 0L
    private const val FRAME_NANOS = 33_000_000L

    @Implements(Recorder::class, isInAndroidSdk = false)
    class Video {
        /** The recording starts at once and takes frames while its VideoCapture is bound to a started owner. */
        @Implementation
        protected fun start(pending: PendingRecording): Recording {
            val recording = hidden(Recording::class.java, "from", pending, takeIds++) as Recording
            val take = Take(pending, recording)
            synchronized(bindings) { takes += take }
            take.emit(hidden(VideoRecordEvent::class.java, "start", pending.member("getOutputOptions"), take.stats()) as VideoRecordEvent)
            return recording
        }

        @Implementation
        protected fun stop(recording: Recording, error: Int, cause: Throwable?) {
            synchronized(bindings) { takes.firstOrNull { it.recording === recording }?.also { takes -= it } }?.stop()
        }
    }

    /** PendingRecording's getters, which are library-internal. */
    private fun PendingRecording.member(getter: String): Any? = javaClass.getMethod(getter).invoke(this)

    /** A package-private static member of CameraX video (its events and stats have no public factory). */
    private fun hidden(type: Class<*>, name: String, vararg args: Any?): Any =
        type.declaredMethods.first { it.name == name && it.parameterCount == args.size }.apply { isAccessible = true }.invoke(null, *args)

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
            val recording = synchronized(bindings) {
                takes.mapNotNull { take ->
                    bindings.firstOrNull { (it.useCase as? VideoCapture<*>)?.output === take.pending.member("getRecorder") && it.owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
                        ?.let { take to it.lens }
                }
            }
            for ((take, lens) in recording) cameras[lens]?.let { take.record(it.nextFrame()) }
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
        // Every control call changes nothing and returns a done future, so torch and zoom requests
        // report success and the torch state stays the same, unlike CameraX, where they act on the
        // camera.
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
