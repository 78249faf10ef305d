/*
 * Wraps a camera from IDnowCameraBase.createCamera and registers itself as that camera's listener.
 * Each captured frame goes one of two ways. In manual mode it is decoded from YUV and stored both
 * raw and as JPEG under the session state set by the last captureImage call, and then the
 * CaptureFinished callback fires. Otherwise the frame is pushed into IDnowDataCenter and its
 * listeners are triggered. Lens and mode changes go through resetCameraIfNeeded, which skips the
 * reopen when nothing would change.
 */
package de.valvidex.core.presentation.capture;

import android.app.Activity;
import android.graphics.RectF;

import androidx.camera.core.CameraSelector;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataCenter;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTFOverlayView;
import de.valvidex.core.presentation.capture.tensorflow.IDnowTensorFlowUIFeedback;

import app.idnow.support.BitmapProcessor;

public class IDnowCapture implements IDnowCameraBase.IDnowCameraListener {
    private final IDnowCameraBase iDnowCamera;
    private final IDnowCameraData cameraData;
    /**
     * Set only by captureImage and read when a manual frame is stored. captureImage must therefore
     * run before the frame it requests arrives; until then the field is null.
     */
    private SessionState sessionState;
    private final IDnowDataCenter dataCenter;
    /**
     * Private lock held only around the paired image and plane pushes in onImageCaptured, so two
     * overlapping callbacks cannot interleave their pairs.
     */
    private final Object lock;
    private boolean isUsingVideoCapture;
    private boolean isUsingManualCapture;
    /**
     * Null until setCaptureFinished is called; onManualCaptureFailed skips the callback while it
     * is null.
     */
    private CaptureFinished captureFinished;

    public IDnowCapture(final Activity context,
                 final LifecycleOwner lifecycleOwner,
                 final PreviewView previewView,
                 final IDnowDataCenter dataCenter,
                 boolean isUsingManualCapture) {
        this.dataCenter = dataCenter;
        this.isUsingManualCapture = isUsingManualCapture;
        this.isUsingVideoCapture = false;
        this.lock = new Object();
        this.cameraData = new IDnowCameraData();
        // The back lens is the starting lens. It is written into cameraData before createCamera
        // receives that same object, and video capture starts off.
        this.cameraData.cameraId = CameraSelector.LENS_FACING_BACK;
        this.iDnowCamera = IDnowCameraBase.createCamera(lifecycleOwner, context, previewView, cameraData);
        // The listener is registered before open is called.
        this.iDnowCamera.setListener(this);
        this.iDnowCamera.open(this.isUsingManualCapture, false);
    }

    public void stopManualPollingForSF() {
        this.iDnowCamera.stopManualPollingForSF();
    }

    public void startManualPollingForSF(final CameraXImageProcessor.ManualPollingInterface pollingInterface) {
        this.iDnowCamera.startManualPollingForSF(pollingInterface);
    }

    /**
     * Manual-mode frame handler. It always stores the security frame plane first. Only when an app
     * context exists and imageBuffer is non-null does it decode the YUV bytes, store the raw
     * buffer, compress to JPEG at the configured quality, store those bytes with the frame size
     * and report completion. Otherwise only the plane is stored and no callback fires.
     */
    private void handleManualCaptureImage(final IDnowImageBuffer imageBuffer,
                                          final IDnowImageBuffer securityFrameBuffer) {
        IDnowDataStorageManager.getInstance().setPlaneBuffer(this.sessionState, securityFrameBuffer);
        if (IDnowOrchestrator.getAppContext() != null) {
            BitmapProcessor bitmapProcessor = new BitmapProcessor();
            if (imageBuffer != null) {
                final int dataWidth = imageBuffer.getWidth();
                final int dataHeight = imageBuffer.getHeight();
                final IDnowBitmap photoBitmap = bitmapProcessor.decodeYuv(imageBuffer.bytes(), dataWidth, dataHeight);
                IDnowDataStorageManager.getInstance().storeManualCaptureImageBuffer(this.sessionState, imageBuffer);
                final byte[] imageData = bitmapProcessor.toJpeg(photoBitmap,
                        IDnowCustomerConfig.getInstance().getImageQuality());
                IDnowDataStorageManager.getInstance().storeManualCaptureImageBytes(sessionState, imageData, dataWidth, dataHeight);
                captureFinished.onCaptureFinished();
            }

        }
    }

    @Override
    public void onImageCaptured(final IDnowImageBuffer imageBuffer, final IDnowImageBuffer securityFrameBuffer) {
        // Security frames reach the data center before either branch runs, so they arrive ahead of
        // manual handling or any listener trigger for this frame.
        this.dataCenter.notifySecurityFrames(imageBuffer, securityFrameBuffer);//before trigger listeners
        if(isUsingManualCapture) {
            this.handleManualCaptureImage(imageBuffer, securityFrameBuffer);
        } else {
            // Both pushes happen under one lock so the image and its plane enter the data center
            // as a pair. triggerListeners runs after the lock is released.
            synchronized (this.lock) {
                this.dataCenter.pushNewImage(imageBuffer);
                this.dataCenter.pushNewPlane(securityFrameBuffer);
            }
            this.dataCenter.triggerListeners();
        }
    }

    @Override
    public void onManualCaptureFailed() {
        if(this.captureFinished != null) {
            this.captureFinished.onCaptureError();
        }
    }

    public void closeCamera() {
        this.iDnowCamera.close();
    }

    public void onActivityDestroyed() {
        this.iDnowCamera.destroy();
    }

    /**
     * Reopens with the mode flags last set by reopenCamera or the constructor, so a resumed camera
     * keeps its manual or video mode.
     */
    public void onResume() {
        this.iDnowCamera.open(this.isUsingManualCapture, this.isUsingVideoCapture);
    }

    public IDnowCameraData getCameraData() {
        return this.cameraData;
    }

    public boolean isUsingTensorFlowDetection() {
        return this.iDnowCamera != null && iDnowCamera.isUsingTensorFlowDetection();
    }

    public void doTensorFlowDetection(boolean flag, final SessionState sessionState) {
        if (this.iDnowCamera != null) {
            this.iDnowCamera.doTensorFlowDetection(flag,sessionState);
        }
    }

    public void setupTensorFlow(final IDnowTFOverlayView overlayView,
                                final IDnowTensorFlowUIFeedback uiFeedback,
                                final RectF imageDisplay) {
        if (this.iDnowCamera != null) {
            this.iDnowCamera.setupTensorFlow(overlayView, uiFeedback, imageDisplay);
        }
    }

    /**
     * Returns true when a reopen is required: the requested lens or either mode flag differs from
     * the current value, or the camera is not open. Example: back lens open in manual mode, no
     * video. switchToBackCamera(true, false) matches on every term, so nothing happens.
     * switchToFront(true) differs on the lens and reopens.
     */
    private boolean resetCameraIfNeeded(int lensFacing, boolean manual, boolean video) {
        return this.cameraData.cameraId != lensFacing
                || this.isUsingManualCapture != manual
                || this.isUsingVideoCapture != video
                || !this.isOpen();
    }

    public void switchToBackCamera(boolean manual, boolean video) {
        if(resetCameraIfNeeded(CameraSelector.LENS_FACING_BACK, manual, video)) {
            // The lens id is written into the shared cameraData before reopenCamera, so it already
            // holds the new lens when the camera is switched or opened.
            this.cameraData.cameraId = CameraSelector.LENS_FACING_BACK;
            this.reopenCamera(manual, video);
        }
    }

    /**
     * Back lens with manual capture off and video on; nothing happens if the camera is already
     * open in exactly that mode.
     */
    public void switchToVideoRecording() {
        this.switchToBackCamera(false, true);
    }

    public void switchToFront(boolean manual) {
        if(resetCameraIfNeeded(CameraSelector.LENS_FACING_FRONT, manual, false)) {
            this.cameraData.cameraId = CameraSelector.LENS_FACING_FRONT;
            this.reopenCamera(manual, false);
        }
    }

    public void turnOnFlashLight() {
        if(this.iDnowCamera != null && !this.iDnowCamera.isFlashLightOn()) {
            this.iDnowCamera.turnOnFlashLight();
        }
    }

    public void startRecordingVideo() {
        if(this.iDnowCamera != null) {
            this.iDnowCamera.startRecordingVideo();
        }
    }

    public void uploadVideo() {
        if(this.iDnowCamera != null) {
            this.iDnowCamera.uploadVideo();
        }
    }

    public void stopRecordingVideo() {
        if(this.iDnowCamera != null) {
            this.iDnowCamera.stopRecordingVideo();
        }
    }

    public void turnOffFlashLight() {
        if(this.iDnowCamera != null) {
            this.iDnowCamera.turnOffFlashLight();
        }
    }

    public boolean isFlashLightOn() {
        return this.iDnowCamera != null && this.iDnowCamera.isFlashLightOn();
    }

    public void startAutoCaptureWithDelay() {
        this.iDnowCamera.startAutoCaptureWithDelay();
    }

    public boolean isBusy() {
        return this.iDnowCamera != null && this.iDnowCamera.isBusy();
    }


    /**
     * The session state is recorded before the picture is requested, so handleManualCaptureImage
     * stores the result under this session.
     */
    public void captureImage(final SessionState sessionState) {
        this.sessionState = sessionState;
        if (this.iDnowCamera != null) {
            this.iDnowCamera.takePicture();
        }
    }

    public boolean isOpen() {
        return this.iDnowCamera != null && this.iDnowCamera.isOpen();
    }

    /**
     * The flags are stored first because both branches, onResume and resetCameraIfNeeded read
     * them. An open camera is told to switch through onCameraFacingSwitched; a closed one is
     * opened fresh.
     */
    public void reopenCamera(final boolean manualCapture, final boolean recordVideo) {
        this.isUsingManualCapture = manualCapture;
        this.isUsingVideoCapture = recordVideo;
        if(this.iDnowCamera.isOpen()) {
            this.iDnowCamera.onCameraFacingSwitched(this.isUsingManualCapture, this.isUsingVideoCapture);
        } else {
            this.iDnowCamera.open(this.isUsingManualCapture, this.isUsingVideoCapture);
        }
    }

    public void setCaptureFinished(final CaptureFinished captureFinished) {
        this.captureFinished = captureFinished;
    }

    /**
     * Manual capture outcome. onCaptureFinished is called after the JPEG bytes are stored, and
     * onCaptureError when the camera reports onManualCaptureFailed.
     */
    public interface CaptureFinished {
        void onCaptureFinished();
        void onCaptureError();
    }
}
