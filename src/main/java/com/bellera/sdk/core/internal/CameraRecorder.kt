/*
 * Runs a front-camera selfie capture with CameraX, from binding the camera through recording a
 * clip to handing the clip's bytes and metadata to an IadHandler. initializeCamera resolves the
 * camera provider and then either binds the IAD analysis stage first or goes straight to
 * prepareCamera, which binds the preview with either face analysis or video capture. If the
 * session is capturing, recording then starts, either directly or after the face has held a good
 * position for a while. cameraProvider and lifecycleOwner must be set by initializeCamera before
 * any bind method runs, because those methods dereference them with !!. Each catch block, and a
 * failed recording finalize, sets session.videoCapturing to false and emits an ErrorEvent.
 */
package com.bellera.sdk.core.internal

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bellera.sdk.core.domain.BelleraSession
import com.bellera.sdk.core.model.CameraEvent
import com.bellera.sdk.core.model.ErrorEvent
import com.bellera.sdk.core.model.FaceDetectionEvent
import com.bellera.sdk.core.model.FaceDetectionInfo
import com.bellera.sdk.core.model.SessionResponse
import java.io.File
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay

/**
 * Holds the camera use cases and capture state for one BelleraSession and reports progress,
 * results and failures through session.emit.
 */
internal class CameraRecorder(private val session: BelleraSession) {

    /**
     * Set only by initializeCamera; the bind methods throw, and report an error, if they run while
     * this is still null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var lifecycleOwner: LifecycleOwner? = null

    private var videoCapture: VideoCapture<Recorder>? = null
    private var faceAnalysis: ImageAnalysis? = null
    private var iadAnalysis: ImageAnalysis? = null
    private var preview: Preview? = null
    /**
     * Kept so that releaseFaceAnalyzer can detach and close the analyzer created by
     * startFaceAwareRecording.
     */
    private var faceAnalyzer: FaceLocation? = null

    /**
     * Filled in when a recording finalizes without error, then passed to iadSession.buildRequest.
     */
    private var videoInfo: VideoMetadata = VideoMetadata()
    /**
     * Created together with the recorder, even when the IAD config data is null; initializeCamera
     * checks for null data before it uses the IAD stage.
     */
    private val iadSession = IadHandler(owner = this, config = session.config.iadConfig.data)

    private val cameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build()

    /**
     * Creation time of this recorder, which sets the earliest moment that prepareCamera may report
     * the camera as ready.
     */
    private val startTimeMillis = System.currentTimeMillis()

    init {
        // Builds the use cases before any bind call; if building fails they stay null, and later
        // !! dereferences throw into the callers' catch blocks.
        setupUseCases()
    }

    fun getPreview(): Preview? = preview
    fun setPreview(preview: Preview?) {
        this.preview = preview
    }

    /**
     * All three image use cases share one 4:3-with-fallback resolution selector. Face analysis
     * keeps only the latest frame, so slow detection drops frames. IAD analysis blocks the
     * producer, so frames are not dropped while the IAD handler is busy. The recorder targets 5
     * Mbps at 4:3 using the session's quality selector.
     */
    fun setupUseCases() {
        try {
            val qualitySelector = session.qualitySelector

            val recorder = Recorder.Builder().setTargetVideoEncodingBitRate(5_000_000)
                .setAspectRatio(androidx.camera.core.AspectRatio.RATIO_4_3).setQualitySelector(qualitySelector).build()

            videoCapture = VideoCapture.withOutput(recorder)

            val resolution = ResolutionSelector.Builder()
                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY).build()

            faceAnalysis = ImageAnalysis.Builder().setResolutionSelector(resolution)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
            
            iadAnalysis = ImageAnalysis.Builder().setResolutionSelector(resolution)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_BLOCK_PRODUCER).build()
            
            preview = Preview.Builder().setResolutionSelector(resolution).build()
        } catch (error: Exception) {
            val cameraInitializationError =
                ErrorEvent.CameraInitializationException("An error occurred while initializing the camera", error)
            session.videoCapturing = false
            session.emit(cameraInitializationError)
        }
    }

    /**
     * Does nothing if face-aware recording never created an analyzer; otherwise it clears the
     * listener before closing the analyzer.
     */
    fun releaseFaceAnalyzer() {
        faceAnalyzer?.apply {
            listener = null
            analyzer.close()
        }
    }

    /**
     * Unbinds every use case, detaches the preview surface and releases the IAD handler; the face
     * analyzer is closed separately by releaseFaceAnalyzer.
     */
    fun stopCamera() {
        cameraProvider?.unbindAll()
        preview?.setSurfaceProvider(null)
        iadSession.release()
    }

    fun attachPreview(previewView: PreviewView?) {
        // A null previewView passes a null surface provider, which detaches the preview.
        preview?.setSurfaceProvider(previewView?.surfaceProvider)
    }


    /**
     * Suspends until the camera provider is available, then chooses the first binding stage; any
     * exception, including a failure to get the provider, is emitted as a camera initialization
     * error.
     */
    suspend fun initializeCamera(context: Context, lifecycleOwner: LifecycleOwner) {
        try {
            this.lifecycleOwner = lifecycleOwner
            cameraProvider = awaitCameraProvider(context)

            // The provider arrives asynchronously, so the owner may have been destroyed in the
            // meantime; in that case nothing is bound.
            if (lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                return
            }

            // The IAD stage runs only when IAD config data exists, no IAD result is held yet and
            // the handler has not started; in every other case the camera is prepared directly.
            if (session.config.iadConfig.data != null && iadSession.result ==null && !iadSession.started) {
                bindIadUseCase(context, iadSession)
            } else {
                prepareCamera(context)
            }
        } catch (error: Exception) {
            val cameraInitializationError =
                ErrorEvent.CameraInitializationException("An error occurred while initializing the camera", error)
            session.videoCapturing = false
            session.emit(cameraInitializationError)
        }
    }


    /**
     * Binds the IAD analysis alone, with no preview, after clearing all earlier bindings. The
     * handler is attached to the camera before it is set as the analyzer, so it has the camera
     * before the first frame arrives.
     */
    fun bindIadUseCase(context: Context, iadHandler: IadHandler) {
        try {
            cameraProvider!!.unbindAll()
            val camera = cameraProvider!!.bindToLifecycle(lifecycleOwner!!, cameraSelector, iadAnalysis)
            iadHandler.attach(camera, context)
            // Each call creates a new single-thread executor for the analyzer.
            iadAnalysis!!.setAnalyzer(Executors.newSingleThreadExecutor(), iadHandler)
        } catch (error: Exception) {
            val iadInitializationException =
                ErrorEvent.IadInitializationException("An error occurred while initializing the IAD use case", error)
            session.videoCapturing = false
            session.emit(iadInitializationException)
        }
    }

    /**
     * Stops IAD frame delivery, then rebinds the preview together with exactly one other use case.
     */
    suspend fun prepareCamera(context: Context) {
        try {
            iadAnalysis!!.clearAnalyzer()
            cameraProvider!!.unbindAll()
            // With the face checker on, video capture is not bound here; startVideoRecording binds
            // it later, once face analysis has been unbound.
            val useCase = if (session.config.recordingConfig.enableFaceChecker) faceAnalysis else videoCapture
            val camera = cameraProvider!!.bindToLifecycle(lifecycleOwner!!, cameraSelector, preview, useCase)
            iadSession.attach(camera, context)

            // The camera is reported ready no sooner than 750 ms after this recorder was created.
            val elapsed = System.currentTimeMillis() - startTimeMillis
            // Example: if prepareCamera reaches this point 300 ms after creation, it waits 450 ms;
            // at 900 ms it does not wait.
            val transitionDelay = 750L
            if (elapsed < transitionDelay) {
                delay((transitionDelay - elapsed))
            }
            // Recording starts only if the session asked for capture; otherwise the camera is only
            // reported as ready.
            if (session.videoCapturing) {
                startFaceAwareRecording(context)
            }
            // The resolution may be null if the preview has not resolved its size yet.
            session.emit(CameraEvent.CameraReady(preview!!.resolutionInfo?.resolution))
        } catch (error: Exception) {
            val cameraInitializationError =
                ErrorEvent.CameraInitializationException("An error occurred while initializing the camera", error)
            session.videoCapturing = false
            session.emit(cameraInitializationError)
        }
    }


    /**
     * Binds video capture in addition to whatever is already bound, records to a temporary file in
     * the cache directory and handles recorder events on the main thread.
     */
    fun startVideoRecording(context: Context) {
        try {
            session.emit(CameraEvent.VideoRecordStarted)
            cameraProvider!!.bindToLifecycle(lifecycleOwner!!, cameraSelector, videoCapture)

            val tempVideoFile = File.createTempFile("selfie", ".mp4", context.cacheDir)
            val fileOutputOptions = FileOutputOptions.Builder(tempVideoFile).build()

            // Declared before start() so the event callback can stop it; events that arrive before
            // start() returns see null.
            var recording: Recording? = null

            recording = videoCapture!!.output
                .prepareRecording(context, fileOutputOptions)
                .start(ContextCompat.getMainExecutor(context)) { event ->
                    when (event) {
                        is VideoRecordEvent.Status -> {
                            // Converts nanoseconds to milliseconds. Example: 1.5 s recorded out of
                            // a 5000 ms target gives a progress of 0.3.
                            val duration = event.recordingStats.recordedDurationNanos / 1_000_000
                            val progress = duration.toFloat() / session.recordingDurationMs

                            // Reaching the target stops the recording, which then produces a
                            // Finalize event; no progress is emitted for that status.
                            if (duration >= session.recordingDurationMs) {
                                recording?.stop()
                            } else {
                                session.emit(CameraEvent.VideoRecordProgress(progress))
                            }
                        }

                        is VideoRecordEvent.Finalize -> {
                            // Full progress is emitted on every finalize, including the error
                            // paths below.
                            session.emit(CameraEvent.VideoRecordProgress(1f))
                            cameraProvider!!.unbind(videoCapture)

                            // For this error code the temporary file is deleted, and no further
                            // event is emitted and session.videoCapturing is left unchanged.
                            if (event.error == 4) {
                                File(tempVideoFile.absolutePath).delete()
                            } else if (event.error != 0) {
                                Log.e("Bellera", "An error occurred when finalizing the video recording : ${event.error}")
                                val recordingError =
                                    ErrorEvent.RecordingException("An error occurred while finalizing the video capture", Exception(event.error.toString()))
                                session.videoCapturing = false
                                session.emit(recordingError)
                            } else {
                                val tempVideo = tempVideoFile
                                val retriever = MediaMetadataRetriever()
                                retriever.setDataSource(tempVideo.absolutePath)
                                val extractor = MediaExtractor()
                                extractor.setDataSource(tempVideo.absolutePath)
                                // Frame rate, width and height come from the first track's format;
                                // any key that is missing becomes null.
                                val format = extractor.getTrackFormat(0)
                                extractor.release()

                                val frameRate = format.getIntegerOrNull("frame-rate")
                                videoInfo.frameRate = frameRate

                                val rawW = format.getIntegerOrNull("width")
                                val rawH = format.getIntegerOrNull("height")
                                val rotation =
                                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt()

                                // Swaps the stored dimensions for rotated video. Example: a
                                // 640x480 track with rotation 90 is recorded as (480, 640).
                                if (rotation == 90 || rotation == 270) {
                                    videoInfo.resolution = Pair(rawH, rawW)
                                } else {
                                    videoInfo.resolution = Pair(rawW, rawH)
                                }


                                val bitRate =
                                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toInt()
                                // Converts bits per second to whole kilobits. Example: 5,000,000
                                // becomes 5000.
                                videoInfo.bitRate = bitRate?.div(1000)

                                videoInfo.mimeType =
                                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                                retriever.release()

                                // Reads the whole video into memory and hands the bytes to the IAD
                                // handler before the request is built.
                                val inputStream = context.contentResolver.openInputStream(Uri.fromFile(tempVideo))
                                inputStream?.let {
                                    iadSession.setStream(it.readBytes())
                                }

                                // The session id is read only after the request has been
                                // submitted, and it is returned alongside the file path.
                                iadSession.submit(iadSession.buildRequest(videoInfo, session.preset, session.config))
                                val sessionId = iadSession.sessionId()
                                val sessionResponse = SessionResponse(
                                    videoFilePath = tempVideo.absolutePath,
                                    metadata = sessionId
                                )
                                session.emit(CameraEvent.VideoRecordEnded(sessionResponse))
                                session.videoCapturing = false
                            }
                        }
                    }
                }
        } catch (error: Exception) {
            val videoRecordingError =
                ErrorEvent.RecordingException("An error occurred while recording the video", error)
            session.videoCapturing = false
            session.emit(videoRecordingError)
        }
    }


    /**
     * Bridges the provider's future to a coroutine; runCatching makes a failed future resume the
     * coroutine with its exception, which initializeCamera then catches.
     */
    private suspend fun awaitCameraProvider(context: Context): ProcessCameraProvider =
        suspendCoroutine { continuation ->
            val future = ProcessCameraProvider.getInstance(context)
            future.addListener({ continuation.resumeWith(runCatching { future.get() }) }, ContextCompat.getMainExecutor(context))
        }


    /**
     * Without the face checker, recording starts at once. With it, face-detection results are
     * forwarded as events, and recording starts only after the face has stayed in a good position
     * continuously.
     */
    fun startFaceAwareRecording(context: Context) {
        if (!session.config.recordingConfig.enableFaceChecker) {
            startVideoRecording(context)
            return
        }
        try {
            session.emit(CameraEvent.VideoCaptureStarted)
            // Captured by the listener. Example: good at 0 ms sets the start, good at 600 ms does
            // nothing, and good at 1000 ms starts recording; any other result at 800 ms resets the
            // start, so the one-second count begins again.
            var goodPositionStartTime: Long? = null
            // Recording starts once the face has stayed in a good position for at least one second.
            val faceLocation = FaceLocation { faceDetectionInfo ->
                session.emit(FaceDetectionEvent(faceDetectionInfo))
                when (faceDetectionInfo) {
                    FaceDetectionInfo.GOOD_POSITION -> {
                        val now = System.currentTimeMillis()
                        if (goodPositionStartTime != null) {
                            if (now - goodPositionStartTime!! >= 1000) {
                                // Face analysis is detached and unbound before recording, so later
                                // frames no longer reach this listener.
                                faceAnalysis!!.clearAnalyzer()
                                cameraProvider!!.unbind(faceAnalysis)
                                startVideoRecording(context)
                            }
                        } else {
                            goodPositionStartTime = now
                        }
                    }

                    else -> {
                        goodPositionStartTime = null
                    }
                }
            }
            faceAnalyzer = faceLocation
            // Each call creates a new single-thread executor for face analysis.
            faceAnalysis!!.setAnalyzer(Executors.newSingleThreadExecutor(), faceLocation)
        } catch (error: Exception) {
            val faceDetectionError =
                ErrorEvent.FaceDetectionException("An error occurred while using the Face Detector", error)
            session.videoCapturing = false
            session.emit(faceDetectionError)
        }
    }

    /**
     * Applies the same failure handling as the catch blocks: it ends capture and then emits the
     * given error.
     */
    fun reportError(error: ErrorEvent) {
        session.videoCapturing = false
        session.emit(error)
    }
}

/**
 * Returns null for an absent key instead of calling getInteger on it.
 */
private fun MediaFormat.getIntegerOrNull(name: String): Int? =
    if (containsKey(name)) getInteger(name) else null
