package de.valvidex.core.presentation.capture;

import android.app.Activity;
import android.graphics.RectF;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTFOverlayView;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTensorFlowUIFeedback;

/**
 * A camera for the capture screens: preview, document frames, a still shot for manual capture, the
 * torch and the security-feature video.
 */
public abstract class IDnowCameraBase {

    /**
     * IDnowCameraX passes the NV21 frame first and its grayscale plane second.
     */
    public interface IDnowCameraListener {
        void onImageCaptured(IDnowImageBuffer imageBuffer, IDnowImageBuffer securityFrameBuffer);

        /**
         * IDnowCameraX posts this to the main thread.
         */
        void onManualCaptureFailed();
    }

    /**
     * May be null; IDnowCameraX checks it before each call.
     */
    protected IDnowCameraListener listener;

    /**
     * Always builds the CameraX camera. Nothing is bound until open is called.
     */
    public static IDnowCameraBase createCamera(LifecycleOwner lifecycleOwner, Activity context,
                                               PreviewView previewView, IDnowCameraData cameraData) {
        return new IDnowCameraX(lifecycleOwner, context, previewView, cameraData);
    }

    public void setListener(IDnowCameraListener listener) {
        this.listener = listener;
    }

    /**
     * In IDnowCameraX, recordVideo binds video recording in place of the still capture. With it
     * set, takePicture reports a failure.
     */
    public abstract void open(boolean manualCapture, boolean recordVideo);

    public abstract void onCameraFacingSwitched(boolean manualCapture, boolean recordVideo);

    public abstract void close();

    public abstract void destroy();

    public abstract boolean isOpen();

    public abstract void takePicture();

    public abstract void startAutoCaptureWithDelay();

    /**
     * True between takePicture and the next delivered frame or capture failure.
     */
    public abstract boolean isBusy();

    public abstract void startManualPollingForSF(CameraXImageProcessor.ManualPollingInterface pollingInterface);

    public abstract void stopManualPollingForSF();

    public abstract boolean isUsingTensorFlowDetection();

    public abstract void doTensorFlowDetection(boolean flag, SessionState sessionState);

    public abstract void setupTensorFlow(IDnowTFOverlayView overlayView, IDnowTensorFlowUIFeedback uiFeedback,
                                         RectF imageDisplay);

    public abstract boolean isFlashLightOn();

    public abstract void turnOnFlashLight();

    public abstract void turnOffFlashLight();

    public abstract void startRecordingVideo();

    public abstract void stopRecordingVideo();

    public abstract void uploadVideo();
}
