package de.valvidex.core.presentation.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.network.IDnowRestRequestFramework;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTFOverlayView;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTensorFlowHelper;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTensorFlowUIFeedback;
import de.valvidex.core.presentation.feature.IDnowActivity;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The CameraX camera: a preview, an analyzer that turns frames into NV21 and grayscale buffers, an
 * ImageCapture for the manual shot and a video recorder for the security-feature recording.
 */
public class IDnowCameraX extends IDnowCameraBase implements CameraXImageProcessor.PreviewCallback {
    private static final String TAG = "IDnowCameraX";

    /** The size a captured document image is scaled to for display. */
    public static final Size captureImageRequiredSize = new Size(1920, 1080);

    private final LifecycleOwner lifecycleOwner;
    private final Activity context;
    private final PreviewView previewView;
    private final IDnowCameraData cameraData;
    private final IDnowTensorFlowHelper tensorFlowHelper;
    private final CameraXImageProcessor imageProcessor;
    private final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ProcessCameraProvider cameraProvider;
    private Camera camera;
    private ImageCapture imageCapture;
    private VideoCapture<Recorder> videoCapture;
    private Recording recording;
    private File videoFile;
    private CameraXImageProcessor.ManualPollingAnalyzer pollingAnalyzer;

    private boolean open;
    private boolean manualCapture;
    private boolean recordVideo;
    private boolean flashLightOn;
    private boolean useTensorFlow;
    private volatile boolean processFrames = true;
    private volatile boolean takingPicture;
    private boolean uploadWhenFinished;

    IDnowCameraX(LifecycleOwner lifecycleOwner, Activity context, PreviewView previewView,
                 IDnowCameraData cameraData) {
        this.lifecycleOwner = lifecycleOwner;
        this.context = context;
        this.previewView = previewView;
        this.cameraData = cameraData;
        this.tensorFlowHelper = new IDnowTensorFlowHelper(context);
        this.imageProcessor = new CameraXImageProcessor(this, cameraData, tensorFlowHelper);
    }

    @Override
    public void open(boolean manualCapture, boolean recordVideo) {
        this.manualCapture = manualCapture;
        this.recordVideo = recordVideo;
        final ListenableFuture<ProcessCameraProvider> future;
        try {
            future = ProcessCameraProvider.getInstance(context);
        } catch (RuntimeException e) {
            // CameraX without a camera implementation (or a device without camera) refuses to start.
            Log.w(TAG, "camera not available", e);
            open = false;
            return;
        }
        future.addListener(() -> {
            try {
                cameraProvider = future.get();
                bindUseCases();
            } catch (Exception e) {
                // No camera (or no permission): the preview stays empty and no frames arrive.
                Log.w(TAG, "camera not available", e);
                open = false;
            }
        }, ContextCompat.getMainExecutor(context));
    }

    @SuppressLint("RestrictedApi")
    private void bindUseCases() {
        cameraProvider.unbindAll();
        final CameraSelector selector = new CameraSelector.Builder()
                .requireLensFacing(cameraData.cameraId).build();
        final Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        final ImageAnalysis analysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
        analysis.setAnalyzer(analysisExecutor, imageProcessor.getAutomaticCaptureAnalyzer());
        if (recordVideo) {
            videoCapture = VideoCapture.withOutput(new Recorder.Builder()
                    .setQualitySelector(QualitySelector.from(Quality.HD)).build());
            imageCapture = null;
            camera = cameraProvider.bindToLifecycle(lifecycleOwner, selector, preview, analysis, videoCapture);
        } else {
            // The still is processed as the analysis frames are (YUV planes), not as a JPEG.
            imageCapture = new ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setBufferFormat(ImageFormat.YUV_420_888).build();
            videoCapture = null;
            camera = cameraProvider.bindToLifecycle(lifecycleOwner, selector, preview, analysis, imageCapture);
        }
        open = true;
        if (flashLightOn) {
            camera.getCameraControl().enableTorch(true);
        }
    }

    @Override
    public void onCameraFacingSwitched(boolean manualCapture, boolean recordVideo) {
        // The lens is read from cameraData, so binding again picks up the new one.
        cameraData.width = -1;
        cameraData.height = -1;
        open(manualCapture, recordVideo);
    }

    @Override
    public void close() {
        stopManualPollingForSF();
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        camera = null;
        open = false;
    }

    @Override
    public void destroy() {
        stopRecordingVideo();
        close();
        mainHandler.removeCallbacksAndMessages(null);
        tensorFlowHelper.cleanup();
        analysisExecutor.shutdown();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void takePicture() {
        if (imageCapture == null) {
            onManualCaptureFailed(new ImageCaptureException(ImageCapture.ERROR_INVALID_CAMERA,
                    "No still capture bound", null));
            return;
        }
        takingPicture = true;
        imageCapture.takePicture(analysisExecutor, imageProcessor.getManualCaptureCallback());
    }

    /**
     * Frames are held back for the configured delay, so the user can settle the document after the
     * hint shows.
     */
    @Override
    public void startAutoCaptureWithDelay() {
        processFrames = false;
        mainHandler.postDelayed(() -> {
            processFrames = true;
        }, IDnowCustomerConfig.getInstance().getDelayBeforeAutoCapture());
    }

    /** A still shot is being taken. */
    @Override
    public boolean isBusy() {
        return takingPicture;
    }

    @Override
    public void startManualPollingForSF(CameraXImageProcessor.ManualPollingInterface pollingInterface) {
        stopManualPollingForSF();
        pollingAnalyzer = imageProcessor.getManualPollingAnalyzer(pollingInterface);
        pollingAnalyzer.startPolling();
    }

    @Override
    public void stopManualPollingForSF() {
        if (pollingAnalyzer != null) {
            pollingAnalyzer.stopPolling();
            pollingAnalyzer = null;
        }
    }

    @Override
    public boolean isUsingTensorFlowDetection() {
        return useTensorFlow;
    }

    @Override
    public void doTensorFlowDetection(boolean flag, SessionState sessionState) {
        useTensorFlow = flag && IDnowCustomerConfig.getInstance().isUseTensorFlow();
        if (useTensorFlow) {
            tensorFlowHelper.resetBypassTFChecks(true);
        } else {
            tensorFlowHelper.cleanupPreviousDetection();
        }
    }

    @Override
    public void setupTensorFlow(IDnowTFOverlayView overlayView, IDnowTensorFlowUIFeedback uiFeedback,
                                RectF imageDisplay) {
        tensorFlowHelper.setup(overlayView, uiFeedback, imageDisplay);
    }

    @Override
    public boolean isFlashLightOn() {
        return flashLightOn;
    }

    @Override
    public void turnOnFlashLight() {
        flashLightOn = true;
        if (camera != null) {
            camera.getCameraControl().enableTorch(true);
        }
    }

    @Override
    public void turnOffFlashLight() {
        flashLightOn = false;
        if (camera != null) {
            camera.getCameraControl().enableTorch(false);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startRecordingVideo() {
        if (videoCapture == null || recording != null) {
            return;
        }
        videoFile = new File(context.getExternalFilesDir(null), "/sf_" + System.currentTimeMillis() + ".mp4");
        uploadWhenFinished = false;
        recording = videoCapture.getOutput()
                .prepareRecording(context, new FileOutputOptions.Builder(videoFile).build())
                .start(ContextCompat.getMainExecutor(context), event -> {
                    if (event instanceof VideoRecordEvent.Finalize) {
                        recording = null;
                        if (uploadWhenFinished) {
                            uploadWhenFinished = false;
                            upload(!((VideoRecordEvent.Finalize) event).hasError());
                        }
                    }
                });
    }

    @Override
    public void stopRecordingVideo() {
        if (recording != null) {
            recording.stop();
        }
    }

    /** Uploads the security-feature video once its file is complete. */
    @Override
    public void uploadVideo() {
        if (recording != null) {
            uploadWhenFinished = true;
        } else {
            upload(videoFile != null && videoFile.exists());
        }
    }

    private void upload(boolean recorded) {
        final IDnowActivity activity = IDnowOrchestrator.getInstance().identActivity;
        if (!recorded) {
            if (activity != null) {
                activity.showVideoRecordingError();
            }
            return;
        }
        final File file = videoFile;
        final MultipartBody.Part body = MultipartBody.Part.createFormData("data", file.getName(),
                RequestBody.create(file, MediaType.parse("video/mp4")));
        IDnowRestRequestFramework.uploadVideoRecording(IDnowOrchestrator.getInstance().transactionNumber,
                IDnowOrchestrator.config.token, body, "SECURITY_FEATURE",
                new IDnowRestRequestFramework.DataCallBack<ResponseBody>() {
                    @Override
                    public void onResponse(ResponseBody responseBody) {
                        file.delete();
                        if (activity != null) {
                            activity.runOnUiThread(activity::finalizeVideoRecording);
                        }
                    }

                    @Override
                    public void onFailed(int responseCode) {
                        onNetworkError();
                    }

                    @Override
                    public void onNetworkError() {
                        file.delete();
                        if (activity != null) {
                            activity.runOnUiThread(activity::showVideoRecordingError);
                        }
                    }
                });
    }

    // PreviewCallback: frames from the analyzer or the still shot

    @Override
    public boolean isManualCaptureMode() {
        return manualCapture;
    }

    @Override
    public void onFramesReady(@NonNull IDnowImageBuffer nv21Buffer, @NonNull IDnowImageBuffer grayBuffer) {
        takingPicture = false;
        if (listener != null) {
            listener.onImageCaptured(nv21Buffer, grayBuffer);
        }
    }

    @Override
    public void onManualCaptureFailed(@NonNull ImageCaptureException error) {
        Log.w(TAG, "capture failed", error);
        takingPicture = false;
        if (listener != null) {
            mainHandler.post(() -> listener.onManualCaptureFailed());
        }
    }

    @Override
    public boolean canProcessFrame() {
        return open && processFrames;
    }

    @Override
    public boolean shouldUseTensorFlow() {
        return useTensorFlow;
    }
}
