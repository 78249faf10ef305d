package com.bellera.sdk.core.internal

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.bellera.sdk.core.domain.IadScenarioCompleteCoroutine
import com.bellera.sdk.core.model.AcquisitionPreset
import com.bellera.sdk.core.model.ErrorEvent
import com.bellera.sdk.core.model.SessionConfig
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Injection-attack detection (IAD) for one capture. When the backend sent IAD data, the camera
 * first runs the IAD scenario: this analyzer samples the first frames of the attached camera
 * (brightness and timing, which an injected or replayed stream does not reproduce) before the
 * preview and capture use cases are bound. After the recording, the video and its metadata go to
 * the IAD server, which answers with the id of the session it opened for them.
 */
class IadHandler internal constructor(
    private val owner: CameraRecorder,
    private val config: String?,
) : ImageAnalysis.Analyzer {

    /**
     * Set by attach; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
        private set
    private var camera: Camera? = null

    /**
     * True once sampling began; cancelScenario clears it again.
     */
    var started = false
        private set
    /**
     * JSON summary of the scenario. Once set, analyze only closes further frames.
     */
    var result: String? = null
        private set

    private val samples = mutableListOf<FrameSample>()
    private var stream: ByteArray? = null
    private var sessionId: String? = null
    /**
     * Main dispatcher, so the completion coroutine runs on the main thread; release cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private class FrameSample(val timestampNs: Long, val luma: Double)

    fun attach(camera: Camera, context: Context) {
        this.camera = camera
        this.context = context
    }

    override fun analyze(image: ImageProxy) {
        try {
            // After the scenario every frame returns here, and the finally block still closes it.
            if (result != null) return
            started = true
            samples += FrameSample(image.imageInfo.timestamp, meanLuma(image))
            // At 30 samples, 29 frame intervals go into the result.
            if (samples.size >= SCENARIO_FRAMES) {
                result = scenarioResult()
                // The scenario is over: the recorder now binds preview and capture instead.
                scope.launch { IadScenarioCompleteCoroutine(this@IadHandler).runWith() }
            }
        } catch (error: Exception) {
            // Samples are dropped and the next frame starts afresh; result stays null.
            cancelScenario(this)
            owner.reportError(ErrorEvent.IadInitializationException("An error occurred during the IAD scenario", error))
        } finally {
            // Always closed, as image analysis delivers no further frame until this one is closed.
            image.close()
        }
    }

    fun setStream(bytes: ByteArray) {
        stream = bytes
    }

    /**
     * A missing stream gives an empty video part. A null result leaves out the iadResult key,
     * because org.json's put removes a key given null.
     */
    internal fun buildRequest(videoInfo: VideoMetadata, preset: AcquisitionPreset, config: SessionConfig): IadRequest {
        val metadata = JSONObject()
            .put("sdkVersion", videoInfo.sdkVersion)
            .put("osName", videoInfo.osName)
            .put("osVersion", videoInfo.osVersion)
            .put("deviceModel", videoInfo.deviceModel)
            .put("deviceVendor", videoInfo.deviceVendor)
            .put("frameRate", videoInfo.frameRate)
            .put("bitRate", videoInfo.bitRate)
            .put("width", videoInfo.resolution.first)
            .put("height", videoInfo.resolution.second)
            .put("mimeType", videoInfo.mimeType)
            .put("preset", preset.toString())
            .put("durationMs", config.recordingConfig.getActualRecordingDurationMs(preset))
            .put("faceChecker", config.recordingConfig.enableFaceChecker)
            .put("iad", config.iadConfig.data)
            .put("iadResult", result?.let { JSONObject(it) })
        return IadRequest(metadata.toString(), stream ?: ByteArray(0))
    }

    /**
     * Uploads the request and keeps the session id the server made. The call blocks its caller
     * (the recorder reads the id right after) but runs off the calling thread.
     */
    internal fun submit(request: IadRequest) {
        // get() waits for the upload. The single-thread executor runs uploads one at a time. Any
        // failure, a non-success answer included, leaves sessionId null and reports an error.
        sessionId = try {
            uploader.submit(Callable { upload(request) }).get()
        } catch (error: Exception) {
            owner.reportError(ErrorEvent.IadInitializationException("The IAD upload failed", error))
            null
        }
    }

    /** The IAD session id, empty when the upload failed. */
    fun sessionId(): String = sessionId ?: ""

    /**
     * Cancelling the scope stops a pending scenario-complete coroutine.
     */
    fun release() {
        cancelScenario(this)
        scope.cancel()
        stream = null
        camera = null
    }

    /**
     * A blocking execute on the uploader thread; callTimeout bounds the whole call, video upload
     * included.
     */
    private fun upload(request: IadRequest): String {
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("metadata", null, request.metadata.toRequestBody(JSON))
            .addFormDataPart("video", "selfie.mp4", request.video.toRequestBody(MP4))
            .build()
        client.newCall(Request.Builder().url(endpoint).post(body).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("The IAD server answered ${response.code}")
            return JSONObject(response.body!!.string()).getString("sessionId")
        }
    }

    private fun scenarioResult(): String {
        val lumas = samples.map { it.luma }
        val mean = lumas.average()
        // Nanoseconds to milliseconds: timestamps 33_333_333 ns apart give 33.33 ms, about 30
        // frames per second.
        val intervals = samples.zipWithNext { a, b -> (b.timestampNs - a.timestampNs) / 1_000_000.0 }
        val meanInterval = intervals.average()
        return JSONObject()
            .put("frames", samples.size)
            .put("lumaMean", mean)
            .put("lumaStdDev", sqrt(lumas.sumOf { (it - mean) * (it - mean) } / lumas.size))
            .put("frameIntervalMs", meanInterval)
            .put("frameIntervalStdDevMs", sqrt(intervals.sumOf { (it - meanInterval) * (it - meanInterval) } / intervals.size))
            .put("sensorRotation", camera?.cameraInfo?.sensorRotationDegrees)
            .put("hasFlash", camera?.cameraInfo?.hasFlashUnit())
            .toString()
    }

    /** Mean of every 8th luma sample of the frame's first plane. */
    private fun meanLuma(image: ImageProxy): Double {
        val plane = image.planes[0]
        val buffer = plane.buffer
        var sum = 0L
        var count = 0
        // Every 8th pixel each way, so 640x480 gives 80 x 60 = 4800 samples.
        for (y in 0 until image.height step 8) {
            for (x in 0 until image.width step 8) {
                // The mask reads the byte as 0..255; as a signed byte, bright pixels would count
                // negative.
                sum += buffer.get(y * plane.rowStride + x * plane.pixelStride).toInt() and 0xFF
                count++
            }
        }
        // A zero-size frame gives 0.0 instead of NaN.
        return if (count == 0) 0.0 else sum.toDouble() / count
    }

    companion object {
        private const val SCENARIO_FRAMES = 30
        private val JSON = "application/json".toMediaType()
        private val MP4 = "video/mp4".toMediaType()
        private val client = OkHttpClient.Builder().callTimeout(60, TimeUnit.SECONDS).build()
        /**
         * One thread for all handlers, so uploads of several captures queue behind each other.
         */
        private val uploader = Executors.newSingleThreadExecutor()

        /** The IAD server's upload address: a setting, pointed at the maker's server. */
        @JvmStatic
        var endpoint: String = "http://localhost:8090/iad/v1/sessions"

        internal fun cameraRecorder(handler: IadHandler): CameraRecorder = handler.owner

        /** Drops the frames sampled so far; the scenario starts afresh on the next frame. */
        fun cancelScenario(handler: IadHandler) {
            // result is not reset, so after a finished scenario analyze keeps returning early.
            handler.samples.clear()
            handler.started = false
        }
    }
}

internal class IadRequest(val metadata: String, val video: ByteArray)
