package nl.galtatia.ocr.cameramanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Keep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Controls the camera, renders preview on a TextureView, and handles
 * touch-to-focus.
 */
@Keep
@Deprecated
public final class CameraManager implements TextureView.SurfaceTextureListener, View.OnTouchListener,
        Camera.PreviewCallback, DisplayManager.DisplayListener, SensorEventListener, Camera.ErrorCallback,
        Camera.PictureCallback {

    private static final String TAG = "CameraManager";

    // Common Android resolutions, biggest dimension <= 1280
    // Note: the larger one should be height in case of portrait
    private static final int MAX_HORIZONTAL_RESOLUTION = 1280;
    private static final int MAX_VERTICAL_RESOLUTION = 1280;

    // Largest supported picture size
    private static final int MAX_HORIZONTAL_PICTURE_RESOLUTION = 2000;
    private static final int MAX_VERTICAL_PICTURE_RESOLUTION = 2000;

    // Weight of a focus/metering area
    private static final int MAX_WEIGHT = 1000;

    // Camera uses a coordinate system with a field of view of 2000x2000
    private static final int FOCUS_METERING_AREA_SIZE = 2000;
    private static final int FOCUS_METERING_AREA_HALF_SIZE = FOCUS_METERING_AREA_SIZE / 2;
    private static final float FOCUS_METERING_AREA_PADDING = 0.075f; // relative to the view it represents

    private static final float FLOAT_TO_INT_ROUNDING = 0.5f; // used when casting a float to an int

    private static final int BITS_PER_BYTE = 8;

    // Size (in dp) of the area drawn where the camera is focusing/metering on
    private static final int TOUCHED_AREA_SIZE = 25;

    @Keep
    public enum Error {
        CANNOT_START_PREVIEW,
        EXCEPTION_IN_ONPREVIEWFRAME,
        NO_CAMERA_PERMISSION,
        EXCEPTION_IN_RETURNBUFFER,
        CAMERA_ALREADY_IN_USE,
    }

    /**
     * The Activity. Used for:
     * 1) determining the display rotation
     * 2) drawing the touch-to-focus area
     * 3) checkSelfPermission
     */
    private final Activity activity;

    // Mainly used to start/stop the camera preview
    private final TextureView textureView;

    // Displays the OCR overlay
    private final TextureView overlayView;

    // Optional extra overlay, transformed in the same way as the overlayView
    private TextureView extraOverlayView = null;

    // Allows us to draw directly on a specific area of the textureView
    private final TextureView touchToFocusView;

    private final DisplayManager displayManager;

    private final SensorManager sensorManager;

    private float brightness;

    private final Handler handler;

    private int previewWidth = 0, previewHeight = 0;
    private int pictureWidth = 0;
    private int pictureHeight = 0;

    // Optional callback to give the preview frames to
    private final Callback callback;

    // Optional callback to get a picture of the full resolution
    private PictureCallback pictureCallback;

    // The above device orientation as specified by setDisplayOrientation()
    private int rotation;

    // if we should start the camera if:
    // 1) the activity and window are visible
    // 2) the texture is available
    private boolean startCamera = false;

    // Remember if torch was set. Torch will be restored when the camera is started again
    private boolean torchWasOn = false;

    private List<String> supportedFocusModes;
    private String focusMode;

    // Temporary values to calculate the focus and metering area
    private final Rect tmpRect = new Rect();
    private final RectF tmpRectFloat = new RectF();

    // The real location of the preview, updated in setupScaling.
    // This is used to decide whether a touch is inside the preview.
    private final RectF realPreviewRect = new RectF();

    private final Matrix reverseScalingMatrix = new Matrix();
    private int reverseTranslateX, reverseTranslateY;

    // Available preview sizes
    private List<Camera.Size> supportedPreviewSizes;

    // Available picture sizes
    private List<Camera.Size> supportedPictureSizes;

    private ScaleMode scaleMode;
    private boolean touchToFocusEnabled;

    private final Object cameraLock = new Object();

    // If we are trying to focus or meter for the currently touched area
    private boolean isAutoFocusMode = false;

    private boolean isFocusing = false;

    /**
     * Stores if we are currently using the front camera.
     * With the exception if no front camera is present, then this var will remain false.
     */
    private boolean usingFrontCamera;
    /**
     * The surface that can be used to draw by hand, for example when adjusting the focus area.
     */
    private Surface cameraSurface;
    /**
     * Camera instance
     */
    private Camera camera;
    /**
     * If the camera is active and not paused
     */
    private boolean active;

    // OCR has its own rotation of the image relative to the camera
    private int ocrRotation = 0;

    public CameraManager(final Activity activity, final TextureView textureView, final TextureView overlayView,
            final TextureView touchToFocusView, ScaleMode scaleMode, boolean touchToFocusEnabled,
            final Callback callback, boolean usingFrontCamera, int ocrRotation) {
        this.activity = activity;
        this.textureView = textureView;
        this.overlayView = overlayView;
        this.touchToFocusView = touchToFocusView;
        this.scaleMode = scaleMode;
        this.touchToFocusEnabled = touchToFocusEnabled;
        this.callback = callback;
        this.usingFrontCamera = usingFrontCamera;
        this.ocrRotation = ocrRotation;

        textureView.setSurfaceTextureListener(this);
        textureView.setOnTouchListener(this);

        if (touchToFocusView != null) {
            touchToFocusView.setSurfaceTextureListener(this);
        }

        displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);

        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        handler = new Handler();
    }

    /**
     * See {@linkplain #CameraManager(Activity, TextureView, TextureView, TextureView, ScaleMode, boolean, Callback, boolean, int)}
     * @param extraOverlayView an extra overlay
     */
    public CameraManager(final Activity activity, final TextureView textureView, final TextureView overlayView,
            final TextureView touchToFocusView, final TextureView extraOverlayView, ScaleMode scaleMode,
            boolean touchToFocusEnabled, final Callback callback, boolean usingFrontCamera, int ocrRotation) {
        this(activity, textureView, overlayView, touchToFocusView, scaleMode, touchToFocusEnabled, callback,
                usingFrontCamera, ocrRotation);
        this.extraOverlayView = extraOverlayView;
    }

    /**
     * Get a surface to draw on. This can be used to draw a rectangle where
     * the camera is focusing/metering on, when the user touched the screen.
     */
    private void drawTouchedFocusArea(final float left, final float right, final float top, final float bottom,
            final int color) {
        if ((cameraSurface != null) && cameraSurface.isValid()) {
            Canvas canvas = cameraSurface.lockCanvas(null);
            if (canvas != null) {
                final Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is 1 dp, converted to pixels for the current screen density.
                paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                        activity.getResources().getDisplayMetrics()));
                paint.setColor(color);
                // The surface is cleared first so only the latest rectangle is visible.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                canvas.drawRect(left, top, right, bottom, paint);
                cameraSurface.unlockCanvasAndPost(canvas);
            }
        }
    }

    private int findCameraId() {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        int desiredDirection = (this.usingFrontCamera) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

        for (int ii = 0; ii < numberOfCameras; ii++) {
            Camera.getCameraInfo(ii, info);
            if (info.facing == desiredDirection) {
                return ii;
            }
        }

        // The recursion runs at most once, because usingFrontCamera is cleared before it. Without
        // any matching back camera, id 0 is returned.
        System.out.println("no camera found, default to back camera");
        if (this.usingFrontCamera) {
            this.usingFrontCamera = false;
            return findCameraId();
        }
        return 0;
    }

    private int checkSelfPermission() {
        return activity.checkSelfPermission(Manifest.permission.CAMERA);
    }

    // Prioritize some of Camera.Parameters.FOCUS_MODE_* by the assumption these are first
    // preferred for their given use case.
    private String getBestFocusMode(List<String> focusModes) {
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_MACRO;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            focusMode = Camera.Parameters.FOCUS_MODE_FIXED;
        } else { // just in case of jank focus modes
            // If none of the preferred modes is present, the camera's first listed mode is used.
            // An empty list throws here.
            focusMode = focusModes.get(0);
        }

        Log.d(TAG, "Focus mode: " + focusMode);
        return focusMode;
    }

    private int[] getBestFrameRateRange(Camera.Parameters parameters) {
        Log.d(TAG, "FPS Ranges:");

        List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
        int[] maxFpsRange = fpsRanges.get(0);

        for (int[] fpsRange : fpsRanges) {
            Log.d(TAG, fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] + "-"
                    + fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            // A range replaces the current one only when both its minimum and its maximum are at
            // least as high. For example, [15,30] replaces [7,30], but [30,30] does not replace
            // [15,60]. The result therefore depends on list order.
            if (fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] >= maxFpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]
                    && fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] >= maxFpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) {
                maxFpsRange = fpsRange;
            }
        }

        return maxFpsRange;
    }

    /**
     * Choose the best picture size that is supported by the camera.
     * It should not be larger than 2000x2000 and the aspect ratio should match the given best preview size.
     */
    private Camera.Size getBestPictureSize(List<Camera.Size> sizes, final Camera.Size bestPreviewSize) {
        // Take the aspect ratio from the best preview size
        final float preferredRatio = (float) bestPreviewSize.width / (float) bestPreviewSize.height;
        Camera.Size bestSize = null;
        // 100 acts as "no match yet"; any real aspect difference is smaller.
        float bestDiffRatio = 100;

        for (Camera.Size size : sizes) {
            if ((size.width <= MAX_HORIZONTAL_PICTURE_RESOLUTION)
                    && (size.height < MAX_VERTICAL_PICTURE_RESOLUTION)) {
                final float newDiffRatio = Math.abs(preferredRatio - ((float) size.width / (float) size.height));

                // Add only if the ratios difference is smaller than last one.
                if (newDiffRatio < bestDiffRatio) {
                    bestDiffRatio = newDiffRatio;
                    bestSize = size;
                }
            }
        }

        if (bestSize == null) {
            // If no size fits the limits, the camera's first listed size is used.
            bestSize = sizes.get(0);
        }

        return bestSize;
    }


    /**
     * Determines the best preview size given an OCR sdk.
     * Should not have a height nor width larger than 1280 (without losing to much camera quality)
     * And must be supported by the camera
     * @param isDisplayPortrait if display is in portrait mode
     * @return the size that the camera preview should be set to
     */
    private Camera.Size getBestPreviewSize(final List<Camera.Size> sizes, final boolean isDisplayPortrait) {
        boolean isPortrait = isDisplayPortrait;
        // An OCR rotation of 90 or 270 flips the wanted orientation, so a portrait display asks
        // for a landscape frame and the other way round. 0 and 180 leave it unchanged.
        if (this.ocrRotation % 180 == 90) { // 90 or 270 degrees, so this/other ocr will need a portrait image.
            isPortrait = !isPortrait;
        }

        Camera.Size bestSize = null;

        for (Camera.Size size : sizes) {
            if (!isPortrait) {
                if ((size.width <= MAX_HORIZONTAL_RESOLUTION) && (size.height <= MAX_VERTICAL_RESOLUTION)) {
                    // Among sizes that fit, the widest wins in landscape and the tallest in
                    // portrait.
                    if ((bestSize == null) || (size.width > bestSize.width)) {
                        bestSize = size;
                    }
                }
            }
            if (isPortrait) {
                if ((size.height <= MAX_HORIZONTAL_RESOLUTION) && (size.width <= MAX_VERTICAL_RESOLUTION)) {
                    if ((bestSize == null) || (size.height > bestSize.height)) {
                        bestSize = size;
                    }
                }
            }
        }

        if (bestSize == null) {
            // If nothing fits within 1280, the first listed size is used.
            bestSize = sizes.get(0);
        }

        return bestSize;
    }

    /**
     * Determine the rotation of the camera relative to it's the natural orientation, used as the
     * camera rotation to be set with: camera.setDisplayOrientation(cameraRotation).
     * Supports both portrait and landscape screens.
     * @param cameraId which camera to use, the front or back
     * @return the rotation
     */
    private int getRotation(final int cameraId) {
        final int deviceRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int screenDegrees = 0;
        switch (deviceRotation) {
            case Surface.ROTATION_0:
                screenDegrees = 0;
                break;
            case Surface.ROTATION_90:
                screenDegrees = 90;
                break;
            case Surface.ROTATION_180:
                screenDegrees = 180;
                break;
            case Surface.ROTATION_270:
                screenDegrees = 270;
                break;
        }


        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front-camera formula, e.g. sensor orientation 270 with the screen at 90 gives (270 +
            // 90) % 360 = 0.
            return toCameraDegrees((cameraInfo.orientation + screenDegrees) % 360);
        }
        else {
            // Back-camera formula; adding 360 keeps the value non-negative. For example,
            // orientation 90 with the screen at 270 gives (90 - 270 + 360) % 360 = 180.
            return toCameraDegrees((cameraInfo.orientation - screenDegrees + 360) % 360);
        }
    }

    /**
     * Check if the display is in a portrait state
     * @return true is width < height
     */
    public boolean isDisplayPortrait() {
        Point screenSize = new Point();
        this.activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        return screenSize.y > screenSize.x;
    }

    private static int toCameraDegrees(int orientationDegrees) {
        switch (orientationDegrees) {
            case 0:
                return 0;
            case 90:
                return 90;
            case 180:
                return 180;
            case 270:
                return 270;
            case 360:
                return 360;
            default:
                return 0;
        }
    }

    /**
     * Sets correct transform on overlayView and textureView's layout.
     */
    private void setupScaling(final int viewWidth, final int viewHeight) {
        final Matrix previewScalingMatrix = new Matrix();
        final float viewAspect = viewWidth / (float) viewHeight;
        final float previewAspect = previewWidth / (float) previewHeight;

        reverseTranslateX = 0;
        reverseTranslateY = 0;

        float scale = 1f;
        // STRETCH matches neither branch and keeps the identity matrix, so the preview fills the
        // view with no correction.
        if (this.scaleMode == ScaleMode.ASPECT_FILL) {
            if (viewAspect > previewAspect) { // view is wider, so scale y
                scale = viewAspect / previewAspect;
                previewScalingMatrix.setScale(1, scale);
                // This centres the stretched axis. With scale 1.5 and viewHeight 1000, the offset
                // is (1000 - 1500) / 2 = -250. The reverse offset is stored for
                // setupFocusAndMeteringAreas.
                int translateY = (int) ((viewHeight - scale * viewHeight) / 2);
                previewScalingMatrix.postTranslate(0, translateY);
                reverseTranslateY = -translateY;
                // scale is reused for the reverse matrix, mapping view pixels back to preview
                // pixels. For example, previewWidth 720 on a 1080-wide view gives 0.667.
                scale = previewWidth / (float) viewWidth;
            }
            else { // view is taller, so scale x
                scale = previewAspect / viewAspect;
                previewScalingMatrix.setScale(scale, 1);
                int translateX = (int) ((viewWidth - scale * viewWidth) / 2);
                previewScalingMatrix.postTranslate(translateX, 0);
                reverseTranslateX = -translateX;
                scale = previewHeight / (float) viewHeight;
            }
        }
        else if (this.scaleMode == ScaleMode.ASPECT_FIT) {
            // In fit mode the preview leaves borders, and a non-opaque view lets whatever is
            // behind it show there.
            textureView.setOpaque(false); // make preview Border transparent, so both TextureViews can show

            if (!(viewAspect > previewAspect)) {
                scale = 1 / (previewAspect / viewAspect);
                previewScalingMatrix.setScale(1, scale);
                int translateY = (int) (viewHeight / 2f - scale * viewHeight / 2f);
                previewScalingMatrix.postTranslate(0, translateY);
                reverseTranslateY = -translateY;
                scale = previewWidth / (float) viewWidth;
            }
            else {
                scale = previewAspect / viewAspect;
                previewScalingMatrix.setScale(scale, 1);
                int translateX = (int) (viewWidth / 2f - scale * viewWidth / 2f);
                previewScalingMatrix.postTranslate(translateX, 0);
                reverseTranslateX = -translateX;
                scale = previewHeight / (float) viewHeight;
            }
        }
        if (usingFrontCamera) {
            // The overlays receive the matrix with only this horizontal mirror. The extra mirror
            // below applies to the preview texture alone.
            previewScalingMatrix.postScale(-1, 1, viewWidth / 2, 0); // mirror over the y-axis
        }

        if (this.overlayView != null) {
            this.overlayView.setTransform(previewScalingMatrix);
        }

        if (this.extraOverlayView != null) {
            this.extraOverlayView.setTransform(previewScalingMatrix);
        }

        if (this.touchToFocusView != null) {
            // The touchable preview rect is taken before the second front-camera mirror, so it
            // matches the overlays, not the texture.
            realPreviewRect.set(this.touchToFocusView.getX(), this.touchToFocusView.getY(),
                    this.touchToFocusView.getWidth(), this.touchToFocusView.getHeight());
            previewScalingMatrix.mapRect(realPreviewRect); // realPreviewRect is now up-to-date
        }

        boolean portrait = isDisplayPortrait();
        // The preview texture of the front camera gets one more mirror, on the x-axis in portrait
        // and on the y-axis in landscape.
        if (usingFrontCamera) {
            if (portrait) {
                previewScalingMatrix.postScale(1, -1, 0, viewHeight / 2); // mirror over the x-axis
            }
            else {
                previewScalingMatrix.postScale(-1, 1, viewWidth / 2, 0); // mirror over the y-axis
            }
        }

        textureView.setTransform(previewScalingMatrix);

        // Only uniform scale is stored here; the translation is kept separately in
        // reverseTranslateX/Y.
        reverseScalingMatrix.setScale(scale, scale); // how to scale in focus/metering area
    }

    /**
     * Starts the camera and sets the preview on the TextureView.
     */
    private void startCamera(final SurfaceTexture surface) {
        synchronized (this.cameraLock) {
            // This guard prevents opening the camera twice when several callbacks call start.
            if (this.active) {
                return;
            }

            if (checkSelfPermission() != PackageManager.PERMISSION_GRANTED) {
                reportError(Error.NO_CAMERA_PERMISSION);
                return;
            }

            this.isFocusing = false;
            this.isAutoFocusMode = false;

            int cameraId;
            try {
                cameraId = findCameraId();
                this.camera = Camera.open(cameraId);
                this.camera.setErrorCallback(this);
            }
            catch (RuntimeException e) {
                reportError(Error.CAMERA_ALREADY_IN_USE);
                return;
            }


            try {
                Camera.Parameters parameters = this.camera.getParameters();

                boolean isDisplayPortrait = isDisplayPortrait();
                this.supportedPreviewSizes = parameters.getSupportedPreviewSizes();
                Camera.Size bestPreviewSize = getBestPreviewSize(supportedPreviewSizes, isDisplayPortrait);
                parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);

                this.supportedPictureSizes = parameters.getSupportedPictureSizes();
                Camera.Size bestPictureSize = getBestPictureSize(supportedPictureSizes, bestPreviewSize);
                parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
                this.pictureWidth = bestPictureSize.width;
                this.pictureHeight = bestPictureSize.height;

                this.supportedFocusModes = parameters.getSupportedFocusModes();
                parameters.setFocusMode(getBestFocusMode(this.supportedFocusModes));

                parameters.setPreviewFormat(ImageFormat.NV21);

                int[] maxFpsRange = getBestFrameRateRange(parameters);
                parameters.setPreviewFpsRange(maxFpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        maxFpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);

                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setJpegQuality(100);

                this.camera.setParameters(parameters);

                this.rotation = getRotation(cameraId);

                // note: rotation already takes care to give the right orientation for the image
                if (rotation == 90 || rotation == 270) {
                    // For 90 or 270 degrees the frame is reported as upright, so width and height
                    // swap. A 1280x720 sensor size becomes previewWidth 720 and previewHeight
                    // 1280, and the buffer sizes below use these swapped values.
                    previewWidth = bestPreviewSize.height;
                    previewHeight = bestPreviewSize.width;
                }
                else {
                    previewWidth = bestPreviewSize.width;
                    previewHeight = bestPreviewSize.height;
                }

                Log.d(TAG, String.format("Preview size: %sx%s", previewWidth, previewHeight));
                Log.d(TAG, String.format("Picture size: %sx%s", bestPictureSize.width, bestPictureSize.height));

                // Just reuse two buffers. No need to add new ones during preview.
                final byte[] callbackBuffer1 = new byte[previewWidth * previewHeight
                        * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / BITS_PER_BYTE];
                final byte[] callbackBuffer2 = new byte[previewWidth * previewHeight
                        * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / BITS_PER_BYTE];
                this.camera.addCallbackBuffer(callbackBuffer1);
                this.camera.addCallbackBuffer(callbackBuffer2);
            }
            catch (RuntimeException e) {
                e.printStackTrace();
                this.camera.release();
                this.camera = null;
                reportError(Error.CANNOT_START_PREVIEW);
                return;
            }

            camera.enableShutterSound(false);
            this.camera.setDisplayOrientation(this.rotation);

            if (displayManager != null) {
                displayManager.registerDisplayListener(this, handler);
            }

            if (this.sensorManager != null) {
                Sensor lightSensor = this.sensorManager.getDefaultSensor((Sensor.TYPE_LIGHT));
                if (lightSensor != null) {
                    this.sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }

            this.camera.setPreviewCallbackWithBuffer(this);

            try {
                // surface is the textureView's surface texture
                this.camera.setPreviewTexture(surface);
                this.camera.startPreview();
            }
            catch (IOException | RuntimeException e) {
                reportError(Error.CANNOT_START_PREVIEW);
                e.printStackTrace();
            }

            // Scaling needs previewWidth/Height, so it must run after they are set above.
            setupScaling(this.textureView.getWidth(), this.textureView.getHeight());
            // This reapplies the torch state remembered across restarts.
            setTorchOn(this.torchWasOn);
            this.isAutoFocusMode = false;

            this.active = true;
        }
    }

    private void stopCamera() {
        synchronized (this.cameraLock) {
            if (!this.active) {
                return;
            }

            // active is cleared first so that callbacks arriving during shutdown see the camera as
            // stopped.
            this.active = false;

            if (displayManager != null) {
                displayManager.unregisterDisplayListener(this);
            }

            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this);
            }

            Log.d(TAG, "Stopping camera");
            if (camera != null) {
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }
        }
    }

    /**
     * Check if the given camera facing is present.
     * @param cameraFacing one of {@link Camera.CameraInfo#CAMERA_FACING_BACK} or FRONT
     * @return if that camera is available
     */
    public boolean isCameraPresent(int cameraFacing) {
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int ii = 0; ii < numberOfCameras; ii++) {
            Camera.getCameraInfo(ii, info);
            if (info.facing == cameraFacing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether camera capture is running or not.
     */
    public boolean isRunning() {
        synchronized (this.cameraLock) {
            return this.active;
        }
    }

    public boolean isTorchAvailable() {
        synchronized (this.cameraLock) {
            boolean isTorchAvailable = false;

            try {
                // A null flash mode means the open camera has no flash.
                if (this.active && this.camera != null && this.camera.getParameters() != null) {
                    isTorchAvailable = this.camera.getParameters().getFlashMode() != null;
                }
                else if (!this.usingFrontCamera && activity != null) {
                    PackageManager pm = activity.getPackageManager();
                    isTorchAvailable = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                }
            }
            catch (RuntimeException e) {
                isTorchAvailable = false;
            }

            return isTorchAvailable;
        }
    }

    public boolean isTorchOn() {
        synchronized (this.cameraLock) {
            try {
                if (this.active && this.camera != null && this.camera.getParameters() != null) {
                    return Camera.Parameters.FLASH_MODE_TORCH.equals(this.camera.getParameters().getFlashMode());
                }
            }
            catch (RuntimeException e) {
                return this.torchWasOn;
            }

            // Wasn't able to determine the torch it's state. As a fall back,
            // return the last torch value set with setTorchOn().
            return this.torchWasOn;
        }
    }

    /**
     * Set the torch status of the camera.
     * Requires {@link android.Manifest.permission#CAMERA}
     * @param torchOn if the torch should be on
     */
    public void setTorchOn(boolean torchOn) {
        // The flag is stored even without a camera, so startCamera applies it later.
        torchWasOn = torchOn;

        synchronized (this.cameraLock) {
            if (camera != null) {
                try {
                    Camera.Parameters parameters = this.camera.getParameters();
                    List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                    if (supportedFlashModes != null) {
                        if (torchOn && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            this.camera.setParameters(parameters);
                        }

                        if (!torchOn && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            this.camera.setParameters(parameters);
                        }
                    }
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private final Runnable resetFocusMode = new Runnable() {
        @Override
        public void run() {
            // If the camera has stopped before the delayed run, nothing is changed.
            if (!active) {
                return;
            }

            synchronized (cameraLock) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    List<String> focusModes = parameters.getSupportedFocusModes();
                    parameters.setFocusMode(getBestFocusMode(focusModes));
                    camera.setParameters(parameters);
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            isAutoFocusMode = false;
        }
    };

    private final Runnable clearCameraOverlay = new Runnable() {
        @Override
        public void run() {
            if ((cameraSurface != null) && cameraSurface.isValid()) {
                Canvas canvas = cameraSurface.lockCanvas(null);
                if (canvas != null) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    cameraSurface.unlockCanvasAndPost(canvas);
                }
            }
        }
    };

    /**
     * Notification that the display has changed. Restarts the camera if its rotation changed.
     */
    @Override
    public void onDisplayChanged(final int displayId) {
        try {
            // A display change restarts the camera only when the computed rotation differs. The
            // restart happens only if start was requested and the texture exists.
            if (getRotation(findCameraId()) != this.rotation) {
                stopCamera();
                if (this.startCamera && (this.textureView != null) && this.textureView.isAvailable()) {
                    startCamera(this.textureView.getSurfaceTexture());
                }
            }
        }
        catch (RuntimeException e) {
            reportError(Error.CAMERA_ALREADY_IN_USE);
        }
    }

    @Override
    public void onDisplayAdded(final int displayId) {
        // Not used
    }

    @Override
    public void onDisplayRemoved(final int displayId) {
        // Not used
    }

    /**
     * The camera hardware reported an error. Restart the camera in an attempt
     * to recover from it.
     */
    @Override
    public void onError(final int error, final Camera camera) {
        synchronized (this.cameraLock) {
            // Error codes are:
            // CAMERA_ERROR_SERVER_DIED = 100
            // CAMERA_ERROR_EVICTED = 2
            // CAMERA_ERROR_UNKNOWN = 1

            if ((error == 100) || (error == 1)) {
                // Only codes 100 and 1 are logged, but every error leads to a restart.
                Log.d(TAG, "Camera error with code " + error);
            }

            stopCamera();
            if (this.startCamera && (this.textureView != null) && this.textureView.isAvailable()) {
                startCamera(this.textureView.getSurfaceTexture());
            }
        }
    }

    /**
     * Camera still image
     */
    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {
        int cameraPictureWidth = -1;
        int cameraPictureHeight = -1;

        synchronized (this.cameraLock) {
            // takePicture stops the preview, so it is restarted here, but only for the camera this
            // manager still holds.
            if (isRunning() && this.camera.equals(camera)) {
                camera.startPreview();

                try {
                    Camera.Size pictureSize = camera.getParameters().getPictureSize();
                    if (pictureSize != null) {
                        cameraPictureWidth = pictureSize.width;
                        cameraPictureHeight = pictureSize.height;
                    }
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        // Use local variables in the Runnable below to prevent race condition
        final int photoWidth = cameraPictureWidth;
        final int photoHeight = cameraPictureHeight;

        // Execute on the right thread
        handler.post(() -> {
            if ((handler != null) && (photoWidth != -1) && (photoHeight != -1) && pictureCallback != null) {
                pictureCallback.onPictureTaken(data, photoWidth, photoHeight, rotation);
            }
            // The callback serves one picture only; a new takePicture call must supply it again.
            pictureCallback = null;
        });
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera c) {
        try {
            if (this.active && callback != null) {
                // While focusing the frame is not passed on, but its buffer is handed back to the camera
                if (!this.isFocusing) {
                    callback.onPreviewFrame(bytes, previewWidth, previewHeight, rotation);
                }
                else {
                    returnCallbackBuffer(bytes);
                }
            }
        }
        catch (Exception e) {
            Log.wtf(CameraManager.class.getCanonicalName(), e);
            reportError(Error.EXCEPTION_IN_ONPREVIEWFRAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        this.brightness = sensorEvent.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Called when the given SurfaceTexture is available to be rendered into.
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        // A start requested before the texture existed is carried out here.
        if (this.startCamera && (surface == this.textureView.getSurfaceTexture())) {
            start();
        }

        // The focus overlay gets its own Surface to draw on, which is cleared at creation.
        if ((this.touchToFocusView != null) && (surface == this.touchToFocusView.getSurfaceTexture())) {
            this.cameraSurface = new Surface(surface);
            clearCameraOverlay.run();
        }
    }

    /**
     * Invoked when the specified SurfaceTexture is about to be destroyed.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        // Release the camera from the preview.
        if (surface == this.textureView.getSurfaceTexture()) {
            stop();
        }

        if (this.cameraSurface != null) {
            this.cameraSurface.release();
            this.cameraSurface = null;
        }

        // This listener releases the texture itself, so it returns false to tell the view not to
        // release it again.
        surface.release();

        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
        if (this.active && (surface == this.textureView.getSurfaceTexture())) {
            setupScaling(width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
        // Not used
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // realPreviewRect is final and always set, so this branch never runs.
        if (this.realPreviewRect == null) {
            return false;
        }

        synchronized (this.cameraLock) {
            try {
                if (!this.touchToFocusEnabled || !this.active || this.activity == null) {
                    return false;
                }

                if ((this.camera == null) || (this.touchToFocusView == null) || this.isFocusing) {
                    return false;
                }

                // Touch-to-focus depends on FOCUS_MODE_AUTO; cameras without it ignore touches.
                if (!this.camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    return false;
                }
            }
            catch (RuntimeException e) {
                return false;
            }
        }

        // Pending reset and clear tasks from an earlier touch are dropped so they cannot undo this
        // new touch midway.
        this.handler.removeCallbacks(this.resetFocusMode);
        this.handler.removeCallbacks(this.clearCameraOverlay);

        if ((event.getX() < realPreviewRect.left) || (event.getX() > realPreviewRect.right)) {
            return false;
        }

        if ((event.getY() < realPreviewRect.top) || (event.getY() > realPreviewRect.bottom)) {
            return false;
        }

        int offsetX = v.getWidth() - this.getPreviewWidth();
        int offsetY = v.getHeight() - this.getPreviewHeight();
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TOUCHED_AREA_SIZE,
                this.activity.getResources().getDisplayMetrics());

        // offsetX is how much wider the view is than the preview. Half of it is removed, which
        // treats the preview as centred in the view. The + 0.5 rounds to the nearest pixel.
        int left = (int) (event.getX() - offsetX / 2.0f - size / 2.0f + FLOAT_TO_INT_ROUNDING);
        int right = (int) (event.getX() - offsetX / 2.0f + size / 2.0f + FLOAT_TO_INT_ROUNDING);
        int top = (int) (event.getY() - offsetY / 2.0f - size / 2.0f + FLOAT_TO_INT_ROUNDING);
        int bottom = (int) (event.getY() - offsetY / 2.0f + size / 2.0f + FLOAT_TO_INT_ROUNDING);

        // Create a Rect with the coordinates where we will focus and meter
        // In one touch up to two areas can be touched;
        // top/bottom left/right. So we have to check both.

        // Check left/right
        if (left <= 0) {
            // This shifts the whole rect right instead of shrinking it, so its width is kept. For
            // example, left = -5 moves right by 6 and sets left to 1.
            right -= (left - 1);
            left = 1;
        }
        else if (right >= getPreviewWidth()) {
            // This mirrors the left-edge case, pulling the rect back inside previewWidth while
            // keeping its width.
            left -= (right - getPreviewWidth() - 1);
            right = getPreviewWidth() - 1;
        }

        // Check top/bottom
        if (top <= 0) {
            bottom -= (top - 1);
            top = 1;
        }
        else if (bottom >= getPreviewHeight()) {
            top -= (bottom - getPreviewHeight() - 1);
            bottom = getPreviewHeight() - 1;
        }

        final Rect rect = new Rect(left, top, right, bottom);

        // setupFocusAndMeteringArea returns early while isAutoFocusMode is true, so it is cleared
        // first. It is set afterwards so view-based areas cannot overwrite this touch area during
        // autofocus.
        this.isAutoFocusMode = false;
        setupFocusAndMeteringArea(rect);
        this.isAutoFocusMode = true;

        this.isFocusing = true;

        synchronized (this.cameraLock) {
            try {
                Camera.Parameters params = this.camera.getParameters();
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                this.camera.setParameters(params);
            }
            catch (RuntimeException e) {
                this.isAutoFocusMode = false;
                this.isFocusing = false;
                return false;
            }
        }

        // The drawn square extends size to each side of the touch, so it is twice the width of the
        // area sent to the camera.
        final float l = event.getX() - size, r = event.getX() + size, t = event.getY() - size,
                b = event.getY() + size;
        drawTouchedFocusArea(l, r, t, b, Color.YELLOW); // indicate that we are autofocusing

        try {
            this.camera.autoFocus((success, paramCamera) -> {
                if (success) {
                    // indicate that we are finished autofocusing successfully
                    drawTouchedFocusArea(l, r, t, b, Color.GREEN);

                    // After a successful focus, the touched focus is held for 5 seconds before the
                    // automatic mode returns. The coloured frame is cleared after 700 ms.
                    CameraManager.this.handler.postDelayed(CameraManager.this.resetFocusMode, 5000);
                    CameraManager.this.handler.postDelayed(CameraManager.this.clearCameraOverlay, 700);
                }
                else {
                    // indicate that we are finished autofocusing unsuccessfully
                    drawTouchedFocusArea(l, r, t, b, Color.RED);

                    // After a failed focus, the best automatic focus mode is restored at once
                    // instead of after a delay.
                    CameraManager.this.resetFocusMode.run();
                    CameraManager.this.handler.postDelayed(CameraManager.this.clearCameraOverlay, 700);
                }

                if (paramCamera != null) {
                    paramCamera.cancelAutoFocus();
                }
                // Clearing isFocusing resumes frame delivery in onPreviewFrame and allows the next
                // touch.
                CameraManager.this.isFocusing = false;
            });
        }
        catch (RuntimeException e) {
            // indicate that we are finished autofocusing unsuccessfully
            drawTouchedFocusArea(l, r, t, b, Color.RED);
            this.resetFocusMode.run();
            this.handler.postDelayed(this.clearCameraOverlay, 700);
            this.camera.cancelAutoFocus();
            this.isFocusing = false;
        }

        // false lets the touch continue to other listeners.
        return false;
    }

    /**
     * Return a buffer to the camera in {@link #onPreviewFrame(byte[], Camera)}
     */
    public void returnCallbackBuffer(byte[] buffer) {

        try {
            synchronized (this.cameraLock) {
                if (this.active && this.camera != null) {
                    this.camera.addCallbackBuffer(buffer);
                }
            }
        }
        catch (Exception e) {
            Log.wtf(CameraManager.class.getCanonicalName(), e);
            reportError(Error.EXCEPTION_IN_ONPREVIEWFRAME);
        }
    }

    private void reportError(Error error) {
        callback.onError(error);
    }

    @Keep
    public enum ScaleMode {
        ASPECT_FIT, ASPECT_FILL, STRETCH
    }

    public float getBrightness() {
        return this.brightness;
    }

    public String getFocusMode() {
        return this.focusMode;
    }

    public int getPictureHeight() {
        return this.pictureHeight;
    }

    public int getPictureWidth() {
        return this.pictureWidth;
    }

    public int getPreviewHeight() {
        return this.previewHeight;
    }

    public int getPreviewWidth() {
        return this.previewWidth;
    }

    public ScaleMode getScaleMode() {
        return this.scaleMode;
    }

    public List<String> getSupportedFocusModes() {
        return this.supportedFocusModes;
    }

    public List<Camera.Size> getSupportedPictureSizes() {
        return this.supportedPictureSizes;
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        return this.supportedPreviewSizes;
    }

    public boolean isTouchToFocusEnabled() {
        return this.touchToFocusEnabled;
    }

    public boolean isUsingFrontCamera() {
        return this.usingFrontCamera;
    }

    public void setOCRRotation(int rotation) {
        // A restart is needed only when the frame's aspect swaps. For example, 0 to 90 gives
        // |0-90| % 180 = 90, so it restarts; 0 to 180 gives 0, so it does not. The new value is
        // stored either way.
        boolean rotationChanged = (Math.abs(this.ocrRotation - rotation) % 180 == 90);
        this.ocrRotation = rotation;
        if ((rotationChanged) && (isRunning())) {
            stopCamera();
            startCamera(this.textureView.getSurfaceTexture());
        }
    }

    public void setScaleMode(final ScaleMode scaleMode) {
        this.scaleMode = scaleMode;

        if (this.active) {
            setupScaling(this.textureView.getWidth(), this.textureView.getHeight());
        }
    }

    public void setTouchToFocusEnabled(final boolean touchToFocusEnabled) {
        this.touchToFocusEnabled = touchToFocusEnabled;
    }

    /**
     * Set the focus and metering area of the camera to the given rect, in preview coordinates.
     * The rect is mapped to the camera's coordinate system, which ranges from -1000 to 1000,
     * and rotated to the orientation of the camera sensor.
     * @param rect the area to focus and meter on
     */
    public void setupFocusAndMeteringArea(final Rect rect) {
        synchronized (this.cameraLock) {
            if (!this.active || (this.camera == null) || (this.textureView == null)) {
                return;
            }

            // Prevents autofocus interruption
            if (this.isAutoFocusMode) {
                return;
            }

            Camera.Parameters params;
            try {
                params = this.camera.getParameters();
            }
            catch (RuntimeException e) {
                return;
            }

            int maxFocusAreas = params.getMaxNumFocusAreas();
            int maxMeteringAreas = params.getMaxNumMeteringAreas();
            String currentFocusMode = params.getFocusMode();

            // 'Focus area functions' are only supported when the camera uses (see the getFocusMode of Camera.Parameters):
            if (((maxFocusAreas > 0) || (maxMeteringAreas > 0))
                    && (Camera.Parameters.FOCUS_MODE_AUTO.equals(currentFocusMode)
                    || Camera.Parameters.FOCUS_MODE_MACRO.equals(currentFocusMode)
                    || Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(currentFocusMode)
                    || Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(currentFocusMode))) {
                // Convert the touched rect to a rect the camera can use
                this.tmpRectFloat.set(rect);

                // Scale the touched area and shift it the upper left corner
                this.tmpRectFloat.left = ((int) (this.tmpRectFloat.left / (float) previewWidth
                        * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE);
                this.tmpRectFloat.right = ((int) (this.tmpRectFloat.right / (float) previewWidth
                        * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE);
                this.tmpRectFloat.top = ((int) (this.tmpRectFloat.top / (float) previewHeight
                        * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE);
                this.tmpRectFloat.bottom = ((int) (this.tmpRectFloat.bottom / (float) previewHeight
                        * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE);

                // Rotate to the orientation of the camera sensor
                Matrix rotationMatrix = new Matrix();
                // Rotation happens about the origin, which after the shift above is the centre of
                // the field of view. A rect therefore stays inside -1000..1000 when rotated by
                // multiples of 90 degrees.
                rotationMatrix.postRotate(-rotation);
                rotationMatrix.mapRect(this.tmpRectFloat);

                // Convert back to rectangle coordinate system which the camera uses
                this.tmpRect.set((int) tmpRectFloat.left, (int) tmpRectFloat.top, (int) tmpRectFloat.right,
                        (int) tmpRectFloat.bottom);

                // Check if the rect is valid for the camera
                if ((this.tmpRect.left < -FOCUS_METERING_AREA_HALF_SIZE)
                        || (this.tmpRect.left > FOCUS_METERING_AREA_HALF_SIZE)
                        || (this.tmpRect.right < -FOCUS_METERING_AREA_HALF_SIZE)
                        || (this.tmpRect.right > FOCUS_METERING_AREA_HALF_SIZE)
                        || (this.tmpRect.top < -FOCUS_METERING_AREA_HALF_SIZE)
                        || (this.tmpRect.top > FOCUS_METERING_AREA_HALF_SIZE)
                        || (this.tmpRect.bottom < -FOCUS_METERING_AREA_HALF_SIZE)
                        || (this.tmpRect.bottom > FOCUS_METERING_AREA_HALF_SIZE)) {
                    Log.e(TAG, "Invalid focus/metering area from rect: " + this.tmpRect.toShortString());
                    return;
                }

                // Ignore areas smaller than 10 in either direction
                if ((Math.abs(this.tmpRect.right - this.tmpRect.left) < 10)
                        || (Math.abs(this.tmpRect.bottom - this.tmpRect.top) < 10)) {
                    return;
                }

                Log.d(TAG, "Focus/metering area: " + this.tmpRect.toShortString());

                List<Camera.Area> nativeAreas = Collections.singletonList(new Camera.Area(this.tmpRect, MAX_WEIGHT));
                if (maxFocusAreas > 0) {
                    params.setFocusAreas(nativeAreas);
                }
                if (maxMeteringAreas > 0) {
                    params.setMeteringAreas(nativeAreas);
                }

                if (this.active && (this.camera != null)) {
                    this.camera.setParameters(params);
                }
            }
        }
    }

    /**
     * Set the areas where focus and light metering are applied.
     * The top left corner of the camera's field of view is (-1000, -1000) and bottom right (1000, 1000).
     * @see #setupFocusAndMeteringArea(Rect)
     */
    public void setupFocusAndMeteringAreas(View[] views) {

        synchronized (this.cameraLock) {
            // An empty array leaves the current areas as they are.
            if (!this.active || (this.camera == null) || (this.textureView == null) || (views.length == 0)) {
                return;
            }

            // Prevents autofocus interruption
            if (this.isAutoFocusMode) {
                return;
            }

            Camera.Parameters params;
            try {
                params = this.camera.getParameters();
            }
            catch (RuntimeException e) {
                return;
            }

            int maxFocusAreas = params.getMaxNumFocusAreas();
            int maxMeteringAreas = params.getMaxNumMeteringAreas();
            String currentFocusMode = params.getFocusMode();

            // 'Focus area functions' are only supported when the camera uses (see the getFocusMode of Camera.Parameters):
            if (((maxFocusAreas > 0) || (maxMeteringAreas > 0))
                    && (Camera.Parameters.FOCUS_MODE_AUTO.equals(currentFocusMode)
                    || Camera.Parameters.FOCUS_MODE_MACRO.equals(currentFocusMode)
                    || Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(currentFocusMode)
                    || Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(currentFocusMode))) {
                ArrayList<Camera.Area> areas = new ArrayList<>(views.length);

                for (View v : views) {
                    // Views not yet measured have no size to map and are skipped.
                    if (v == null || v.getMeasuredWidth() <= 0 || v.getMeasuredHeight() <= 0) {
                        continue;
                    }

                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    int[] textureViewLocationInWindow = new int[2];
                    this.textureView.getLocationInWindow(textureViewLocationInWindow);

                    // A view partly outside the texture view would map outside -1000..1000, so it
                    // is skipped with a log.
                    if (location[0] - textureViewLocationInWindow[0] < 0
                            || location[1] - textureViewLocationInWindow[1] < 0
                            || location[0] - textureViewLocationInWindow[0] + v.getMeasuredWidth()
                            > textureViewLocationInWindow[0] + this.textureView.getMeasuredWidth()
                            || location[1] - textureViewLocationInWindow[1] + v.getMeasuredHeight()
                            > textureViewLocationInWindow[1] + this.textureView.getMeasuredHeight()) {
                        Log.e(TAG, "View for focus/metering area must be inside the camera preview!");
                        continue;
                    }

                    int horizontalAreaMargin = (int) (v.getMeasuredWidth() * FOCUS_METERING_AREA_PADDING
                            + FLOAT_TO_INT_ROUNDING);
                    int verticalAreaMargin = (int) (v.getMeasuredHeight() * FOCUS_METERING_AREA_PADDING
                            + FLOAT_TO_INT_ROUNDING);

                    // Left and right are inset by 7.5% of the view width, e.g. 15 px each side for
                    // a 200 px view. Top keeps the view's edge and only bottom is inset by the
                    // vertical margin.
                    this.tmpRect.left = location[0] - textureViewLocationInWindow[0] + horizontalAreaMargin;
                    this.tmpRect.right = location[0] - textureViewLocationInWindow[0] + v.getMeasuredWidth()
                            - horizontalAreaMargin;
                    this.tmpRect.top = location[1] - textureViewLocationInWindow[1];
                    this.tmpRect.bottom = this.tmpRect.top + v.getMeasuredHeight() - verticalAreaMargin;

                    // Undo the translation and scaling of the preview
                    this.tmpRect.offset(this.reverseTranslateX, this.reverseTranslateY);

                    this.tmpRectFloat.set(this.tmpRect);
                    this.reverseScalingMatrix.mapRect(this.tmpRectFloat);

                    // Scale the focus area and shift it the upper left corner
                    this.tmpRectFloat.left = ((int) (this.tmpRectFloat.left / (float) previewWidth
                            * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE);
                    this.tmpRectFloat.right = ((int) (this.tmpRectFloat.right / (float) previewWidth
                            * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE);
                    this.tmpRectFloat.top = ((int) (this.tmpRectFloat.top / (float) previewHeight
                            * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE);
                    this.tmpRectFloat.bottom = ((int) (this.tmpRectFloat.bottom / (float) previewHeight
                            * FOCUS_METERING_AREA_SIZE + FLOAT_TO_INT_ROUNDING) - FOCUS_METERING_AREA_HALF_SIZE);

                    // Rotate to the orientation of the camera sensor
                    Matrix rotationMatrix = new Matrix();
                    rotationMatrix.postRotate(-rotation);
                    rotationMatrix.mapRect(this.tmpRectFloat);

                    // Convert back to rectangle coordinate system which the camera uses
                    this.tmpRect.set((int) tmpRectFloat.left, (int) tmpRectFloat.top, (int) tmpRectFloat.right,
                            (int) tmpRectFloat.bottom);

                    // Check if the rect is valid for the camera
                    if ((this.tmpRect.left < -FOCUS_METERING_AREA_HALF_SIZE)
                            || (this.tmpRect.left > FOCUS_METERING_AREA_HALF_SIZE)
                            || (this.tmpRect.right < -FOCUS_METERING_AREA_HALF_SIZE)
                            || (this.tmpRect.right > FOCUS_METERING_AREA_HALF_SIZE)
                            || (this.tmpRect.top < -FOCUS_METERING_AREA_HALF_SIZE)
                            || (this.tmpRect.top > FOCUS_METERING_AREA_HALF_SIZE)
                            || (this.tmpRect.bottom < -FOCUS_METERING_AREA_HALF_SIZE)
                            || (this.tmpRect.bottom > FOCUS_METERING_AREA_HALF_SIZE)) {
                        Log.e(TAG, "Invalid focus/metering area from view: " + this.tmpRect.toShortString());
                        continue;
                    }

                    // Ignore areas smaller than 10 in either direction
                    if ((Math.abs(this.tmpRect.right - this.tmpRect.left) < 10)
                            || (Math.abs(this.tmpRect.bottom - this.tmpRect.top) < 10)) {
                        continue;
                    }
                    areas.add(new Camera.Area(this.tmpRect, MAX_WEIGHT));
                }

                if (areas.isEmpty()) {
                    return;
                }

                // Areas are set only when the camera accepts all of them. If there are more views
                // than supported areas, that kind of area is left unchanged.
                if (maxFocusAreas >= areas.size()) {
                    params.setFocusAreas(areas);
                }

                if (maxMeteringAreas >= areas.size()) {
                    params.setMeteringAreas(areas);
                }

                // setParameters is skipped when neither list was applied, so nothing is written
                // for no change.
                if (this.active && (this.camera != null) && (maxFocusAreas >= areas.size()
                        || maxMeteringAreas >= areas.size())) {
                    this.camera.setParameters(params);
                }
            }
        }
    }

    /**
     * Starts the camera and renders preview on the surface,
     * as soon as the texture is available.
     */
    public void start() {
        this.startCamera = true;

        // start only records the request if the texture is not ready; onSurfaceTextureAvailable
        // finishes it.
        if (this.textureView.isAvailable()
                && !isRunning()) {
            startCamera(this.textureView.getSurfaceTexture());
        }
    }

    /**
     * Stops the camera capture.
     */
    public void stop() {
        this.startCamera = false;

        if (isRunning()) {
            stopCamera();
        }
    }

    /**
     * Make a picture and return it to the pictureCallback.
     * Requires the camera to be running.
     * @param pictureCallback Returns the JPEG picture.
     */
    public void takePicture(final PictureCallback pictureCallback) {
        // The callback is stored even when the camera is not active, and it is then never called.
        this.pictureCallback = pictureCallback;

        if (this.active && (camera != null)) {
            try {
                camera.takePicture(null, null, null, this);
            }
            catch (RuntimeException e) {
                Log.e(TAG, "failed to take a picture", e);
            }
        }
    }

    /**
     * Set if the front camera needs to be used.
     * @param front If to use front camera, if false, the back camera will be used.
     */
    public void useFrontCamera(boolean front) {
        // Without a front camera the request is ignored and the current camera stays.
        if (!isCameraPresent(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            return;
        }

        // When inactive only the flag changes; the next start uses it.
        if (!this.active) {
            this.usingFrontCamera = front;
        }

        if (this.active) {
            // When active, the camera restarts only on a real change and when the texture is
            // available.
            if (this.textureView.isAvailable() && (this.usingFrontCamera != front)) {
                this.usingFrontCamera = front;
                stopCamera();
                startCamera(this.textureView.getSurfaceTexture());
            }
        }
    }

    /**
     * Receives preview frames from the camera.
     */
    @Keep
    public interface Callback {
        /**
         * @param yuvFrame the preview frame in the NV21 format
         * @param width the preview width, see {@linkplain CameraManager#getPreviewWidth()}
         * @param height the preview height, see {@linkplain CameraManager#getPreviewHeight()}
         * @param rotation Angle in degrees the frame must be rotated clockwise to be upright
         */
        void onPreviewFrame(byte[] yuvFrame, int width, int height, int rotation);

        void onError(Error error);
    }

    /**
     * Receives still pictures from the camera.
     */
    @Keep
    public interface PictureCallback {

        /**
         * @param imageData the picture in the JPEG format
         * @param width the horizontal resolution
         * @param height the vertical resolution
         * @param rotation Angle in degrees the frame must be rotated clockwise to be upright
         */
        void onPictureTaken(byte[] imageData, int width, int height, int rotation);
    }
}
