/*
 * Shows a live camera preview with a transparent OCR overlay and a touch-to-focus layer on top,
 * and reads a machine readable zone from the preview frames on a background worker thread. The
 * camera manager delivers each frame to onPreviewFrame, which copies it into a shared buffer under
 * ocrLock and wakes the worker. The worker copies the frame into its own buffer, rebuilds the
 * OCREngine when the frame size or rotation changes, and runs recognition. It then draws the
 * overlay and posts results to the view's Handler, where they are stored in the ReadIDSession,
 * passed to the OCRListener and logged for analytics. start() starts the camera and the worker;
 * stop(), detaching from the window or losing a surface clears the active flag and wakes the
 * worker so it exits and releases its engine. XML attributes are read before the camera manager is
 * built; setters change settings later.
 */
package nl.galtatia.ocr.mrzocrview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.renderscript.RSRuntimeException;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.pelmelin.mrz.core.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import nl.galtatia.mrtd.model.ConsolidatedIdentityData;
import nl.galtatia.mrtd.model.ConsolidatedMRZContributor;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VIZSession;
import nl.galtatia.ocr.cameramanager.CameraManager;
import nl.galtatia.ocr.engine.OCREngine;
import nl.galtatia.ocr.engine.OCRResult;
import nl.galtatia.ocr.engine.mrz.AllDataFactory;
import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.edl.EDLData;
import nl.galtatia.ocr.engine.mrz.icao.TD1Data;
import nl.galtatia.ocr.engine.mrz.icao.TD2Data;
import nl.galtatia.ocr.engine.mrz.icao.TD3Data;

@Deprecated
@Keep
public final class MRZOCRView extends FrameLayout implements CameraManager.Callback, TextureView.SurfaceTextureListener {

    private static final String TAG = MRZOCRView.class.getCanonicalName();
    private static final String STATE_CAMERA = "state_camera";
    /**
     * Number of parts that one "<lineCount>x<lineWidth>" entry must split into on "x", for example
     * "3x30" gives the two parts "3" and "30".
     */
    private static final int ALLOWED_SIZES_SPLIT_SIZE = 2;
    private final AllDataFactory allDataFactory = new AllDataFactory();
    private OCRListener listener;
    private TextureView overlayView;
    private TextureView touchToFocusView;
    /**
     * Written by the UI thread in start() and stop() and read by the worker loop without a lock,
     * so it is volatile to make a stop visible to the worker.
     */
    private volatile boolean active;
    /**
     * When set, shutdown() on the worker calls destroy() after the loop ends, so the surface
     * textures are released once the engine is gone.
     */
    private volatile boolean destroying;
    /**
     * Worker-side copy of lastCameraFrame; it is the buffer that is actually recognised, so the
     * camera can overwrite lastCameraFrame meanwhile.
     */
    private byte[] ocrFrame;
    private int ocrFrameWidth;
    private int ocrFrameHeight;
    private int ocrFrameRotation;
    private Thread ocrThread;
    private CameraManager cameraManager;
    private boolean mrzVisible;
    private Bitmap mrzBitmap;
    private long totalStartTime = 0;
    /**
     * Time the MRZ was first seen, with 0 meaning not seen yet; it is passed to the analytics
     * result log together with totalStartTime.
     */
    private long sinceSeenLettersStartTime = 0;
    private CameraManager.ScaleMode scaleMode = CameraManager.ScaleMode.ASPECT_FIT;
    private CorrectnessCriterion correctnessCriterion = new DefaultCorrectnessCriterion();
    private boolean useFrontCamera;
    private final Rect focusMeteringAreaRect = new Rect();
    private View[] focusMeteringViews;
    private final Object ocrLock = new Object();
    /**
     * Guarded by ocrLock: set by onPreviewFrame, cleared by the worker once it has copied the
     * frame, so each camera frame is recognised at most once.
     */
    private boolean isNewFrameAvailable;
    private byte[] lastCameraFrame;
    /**
     * Frame width, height and rotation the current engine was built for; run() compares them with
     * each new frame to decide whether to rebuild the engine.
     */
    private int lastOCRFrameWidth;
    private int lastOCRFrameHeight;
    private int lastOCRFrameRotation;
    private AnalyticsLogger analyticsLogger;
    private ReadIDSession readIDSession;
    /**
     * Becomes true when a result has been logged on the UI thread, so stop() only sends analytics
     * when there is something new.
     */
    private boolean hasUnsentAnalyticsData = false;
    /**
     * OCR image rotation in degrees; the XML attribute limits it to 0, 90, 180 or 270, but
     * setRotation stores any value.
     */
    private int rotation = 0;
    /**
     * Rotation the current engine was built with; a mismatch with rotation makes the worker
     * rebuild the engine.
     */
    private int lastRotation;
    private float frameRate = 0;
    private List<Pair<Integer, Integer>> allowedSizes = OCREngine.getDefaultAllowedSizes();
    /**
     * Pending-change flags set by setAllowedSizes and setDiligence; the worker clears them and
     * pushes the new value to the running engine.
     */
    private boolean allowedSizesChanged = false;
    private OCREngine.Diligence diligence = OCREngine.Diligence.MEDIUM;
    private boolean diligenceChanged = false;
    private boolean showBoxes = false;
    private int boxColor = Color.RED;
    private boolean showOverallBox = true;
    private int overallBoxColor = Color.BLUE;
    private boolean showLetters = true;
    private int letterColor = Color.GREEN;
    private boolean touchToFocusEnabled = false;

    /**
     * Without an AttributeSet every setting keeps its field default.
     */
    public MRZOCRView(Context context) {
        super(context);
        init(context);
    }

    public MRZOCRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init(), because init() passes scaleMode,
        // touchToFocusEnabled, useFrontCamera and rotation to the CameraManager constructor.
        setCustomAttributes(attrs);
        init(context);
    }

    public MRZOCRView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomAttributes(attrs);
        init(context);
    }

    public MRZOCRView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setCustomAttributes(attrs);
        init(context);
    }

    /**
     * Parses entries such as "3x30" into Pair(3, 30), meaning 3 lines of 30 characters. An entry
     * that does not split into exactly two parts, such as "3x" (split drops the trailing empty
     * part) or "3x30x2", is logged and skipped. Non-numeric parts make Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    private List<Pair<Integer, Integer>> createAllowedSizesPairs(CharSequence[] sizeStrings) {
        List<Pair<Integer, Integer>> sizePairs = new ArrayList<>(sizeStrings.length);
        for (CharSequence charSequence : sizeStrings) {
            String sizeString = charSequence.toString();
            String[] sizeParts = sizeString.split("x");
            if (sizeParts.length == ALLOWED_SIZES_SPLIT_SIZE) {
                int numberOfLines = Integer.parseInt(sizeParts[0]);
                int widthOfLine = Integer.parseInt(sizeParts[1]);
                sizePairs.add(Pair.create(numberOfLines, widthOfLine));
            } else {
                Log.e(TAG, "Unsupported allowedSizes attribute format! Each allowed size must be in " +
                        "the format: <lineCount>x<lineWidth>");
            }
        }
        return sizePairs;
    }

    /**
     * Later children draw above earlier ones, so the stack from bottom to top is camera preview,
     * OCR overlay, touch-to-focus layer.
     */
    private void init(Context context) {
        // The main camera view
        TextureView cameraView = new TextureView(context);
        addView(cameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cameraView.setSurfaceTextureListener(this);

        // This is the view used for drawing the OCR overlay
        overlayView = new TextureView(context);
        overlayView.setOpaque(false);
        // This view also listens to the overlay surface, so the destruction of either the camera
        // surface or the overlay surface stops scanning.
        overlayView.setSurfaceTextureListener(this);
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // This is the view used by the camera manager for touch to focus
        touchToFocusView = new TextureView(context);
        touchToFocusView.setOpaque(false);
        addView(touchToFocusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The camera manager needs an Activity; with any other context it stays null, the camera
        // getters return their fallback values and start() launches a worker that never receives a
        // frame.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            cameraManager = new CameraManager(activity, cameraView, overlayView, touchToFocusView,
                    scaleMode, touchToFocusEnabled, this, useFrontCamera, rotation);
        }
        // Set once per view instance and not reset by start(), so the logged total time counts
        // from construction.
        totalStartTime = System.currentTimeMillis();
    }

    /**
     * Reads the MRZOCRView styleable attributes; each missing attribute keeps the current field
     * value as its default.
     */
    private void setCustomAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MRZOCRView,
                0, 0);
        try {
            // Enum attributes are stored as ordinals and mapped back through values(), so the
            // attribute values must follow the enum declaration order.
            int scaleMode = a.getInt(R.styleable.MRZOCRView_scaleMode, this.scaleMode.ordinal());
            this.scaleMode = CameraManager.ScaleMode.values()[scaleMode];
            CharSequence[] allowedSizesStrings = a.getTextArray(R.styleable.MRZOCRView_allowedSizes);
            // getTextArray returns null when the attribute is absent, in which case the engine
            // defaults are used.
            if (allowedSizesStrings == null) {
                this.allowedSizes = OCREngine.getDefaultAllowedSizes();
            } else {
                this.allowedSizes = createAllowedSizesPairs(allowedSizesStrings);
            }
            int diligence = a.getInt(R.styleable.MRZOCRView_diligence, this.diligence.ordinal());
            this.diligence = OCREngine.Diligence.values()[diligence];
            this.showBoxes = a.getBoolean(R.styleable.MRZOCRView_showBoxes, this.showBoxes);
            this.boxColor = a.getColor(R.styleable.MRZOCRView_boxColor, this.boxColor);
            this.showOverallBox = a.getBoolean(R.styleable.MRZOCRView_showOverallBox,
                    this.showOverallBox);
            this.overallBoxColor = a.getColor(R.styleable.MRZOCRView_overallBoxColor,
                    this.overallBoxColor);
            this.showLetters = a.getBoolean(R.styleable.MRZOCRView_showLetters, this.showLetters);
            this.letterColor = a.getColor(R.styleable.MRZOCRView_letterColor, this.letterColor);
            // Disabling the default criterion leaves it null, which handleResult treats as
            // accepting every result.
            boolean correctnessCriterionEnabled = a.getBoolean(R.styleable.MRZOCRView_defaultCorrectnessCriterionEnabled, true);
            if (correctnessCriterionEnabled) {
                this.correctnessCriterion = new DefaultCorrectnessCriterion();
            } else {
                this.correctnessCriterion = null;
            }
            this.touchToFocusEnabled = a.getBoolean(R.styleable.MRZOCRView_touchToFocusEnabled,
                    this.touchToFocusEnabled);
            this.useFrontCamera = a.getBoolean(R.styleable.MRZOCRView_useFrontCamera, this.useFrontCamera);
            // Any other value falls back to 0; for example 45 or -90 both become 0.
            int ocrRotation = a.getInteger(R.styleable.MRZOCRView_rotation, 0);
            this.rotation = ocrRotation == 90
                    || ocrRotation == 180
                    || ocrRotation == 270
                    ? ocrRotation : 0;
        } finally {
            // Recycling in finally returns the TypedArray even when parsing an entry throws.
            a.recycle();
        }
    }

    /**
     * Runs on the worker thread from shutdown() after a detach or surface loss. A
     * NullPointerException from either release is logged instead of propagated, so the second
     * release and the clearing of listener and criterion still run.
     */
    protected void destroy() {
        try {
            if (overlayView != null &&
                    overlayView.isAvailable()) {
                overlayView.getSurfaceTexture().release();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Caught NullPointerException during 'overlayView.getSurfaceTexture()" +
                    ".release()'");
        }
        try {
            if (touchToFocusView != null &&
                    touchToFocusView.isAvailable()) {
                touchToFocusView.getSurfaceTexture().release();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Caught NullPointerException during 'touchToFocusView.getSurfaceTexture()" +
                    ".release()'");
        }
        // Clearing the listener makes any result runnable still queued on the Handler skip its
        // callback.
        listener = null;
        correctnessCriterion = null;
    }

    public List<Pair<Integer, Integer>> getAllowedSizes() {
        return allowedSizes;
    }

    /**
     * @return the color of the boxes around the lines.
     */
    public int getBoxColor() {
        return boxColor;
    }

    /**
     * @return the {@link CorrectnessCriterion} currently in use.
     */
    public CorrectnessCriterion getCorrectnessCriterion() {
        return correctnessCriterion;
    }

    /**
     * Returns the brightness of the camera.
     *
     * @return the brightness, or 0 when there is no camera
     */
    public float getBrightness() {
        return cameraManager != null ? cameraManager.getBrightness() : 0;
    }

    /**
     * Returns the diligence of the OCR engine
     *
     * @return the current diligence used by the OCR engine
     */
    public OCREngine.Diligence getDiligence() {
        return this.diligence;
    }

    /**
     * Returns the focus mode in use by the camera.
     *
     * @return the focus mode in use.
     */
    public String getFocusMode() {
        return cameraManager != null ? cameraManager.getFocusMode() : null;
    }

    public View[] getFocusAndMeteringViews() {
        return focusMeteringViews;
    }

    /**
     * @return the color of the written letters
     */
    public int getLetterColor() {
        return letterColor;
    }

    /**
     * @return the {@link OCRListener} currently set, or null.
     */
    public OCRListener getListener() {
        return listener;
    }

    /**
     * Returns the bitmap of the last OCRed MRZ.
     *
     * @return the MRZ bitmap.
     */
    @Deprecated
    public Bitmap getMRZBitmap() {
        return mrzBitmap;
    }

    /**
     * @return the color of the overall box
     */
    public int getOverallBoxColor() {
        return overallBoxColor;
    }

    /**
     * @return the current OCR image rotation setting.
     */
    public int getOCRRotation() {
        return rotation;
    }

    /**
     * @return the height of the camera picture.
     */
    public int getPreviewHeight() {
        return cameraManager != null ? cameraManager.getPreviewHeight() : 0;
    }

    /**
     * @return the width of the camera picture.
     */
    public int getPreviewWidth() {
        return cameraManager != null ? cameraManager.getPreviewWidth() : 0;
    }

    /**
     * @return the {@link nl.galtatia.ocr.cameramanager.CameraManager.ScaleMode} currently in use.
     */
    public CameraManager.ScaleMode getScaleMode() {
        return this.scaleMode;
    }

    /**
     * Returns a list with the focus modes supported by the camera in use.
     *
     * @return List of focus modes.
     */
    public List<String> getSupportedFocusModes() {
        return cameraManager != null ? cameraManager.getSupportedFocusModes() : null;
    }

    /**
     * Returns a list with the supported picture sizes by the camera in use.
     *
     * @return List of camera sizes.
     */
    public List<Camera.Size> getSupportedPictureSizes() {
        return cameraManager != null ? cameraManager.getSupportedPictureSizes() : null;
    }

    /**
     * Returns a list with the supported preview sizes by the camera in use.
     *
     * @return List of camera sizes.
     */
    public List<Camera.Size> getSupportedPreviewSizes() {
        return cameraManager != null ? cameraManager.getSupportedPreviewSizes() : null;
    }

    /**
     * Checks if the torch is available.
     *
     * @return is the torch available for use.
     */
    public boolean isTorchAvailable() {
        return cameraManager != null && cameraManager.isTorchAvailable();
    }

    /**
     * Checks if the torch is on.
     *
     * @return is the torch on.
     */
    public boolean isTorchOn() {
        return cameraManager != null && cameraManager.isTorchOn();
    }

    /**
     * If true lines are surrounded with a box.
     *
     * @return true when lines are surrounded with a box.
     */
    public boolean isShowBoxesEnabled() {
        return showBoxes;
    }

    /**
     * If true the written letters are shown in the overlay.
     *
     * @return true when displaying written letters overlay.
     */
    public boolean isShowLettersEnabled() {
        return showLetters;
    }

    /**
     * If true the overall box is shown in the overlay.
     *
     * @return true when displaying overall box.
     */
    public boolean isShowOverallBoxEnabled() {
        return showOverallBox;
    }

    /**
     * Checks if the display is currently in portrait-mode
     *
     * @return is in portrait-mode.
     */
    public boolean isDisplayPortrait() {
        // Without a camera manager portrait is assumed.
        return cameraManager == null || cameraManager.isDisplayPortrait();
    }

    /**
     * Checks if the camera is currently used in front-facing mode.
     *
     * @return is currently in front-facing mode.
     */
    public boolean isUsingFrontCamera() {
        return cameraManager != null && cameraManager.isUsingFrontCamera();
    }

    /**
     * Checks whether the camera is started.
     *
     * @return <code>true</code> if the camera has been started.
     */
    public boolean isStarted() {
        // True only when a camera manager exists, the camera is running and the worker has not
        // been told to stop.
        return cameraManager != null && cameraManager.isRunning() && active;
    }

    /**
     * Checks whether touch to focus is enabled.
     *
     * @return <code>true</code> if touch to focus is enabled
     */
    public boolean isTouchToFocusEnabled() {
        return touchToFocusEnabled;
    }

    /**
     * Checks if the given camera is present.
     *
     * @param cameraId the cameraId to check from the {@link Camera.CameraInfo} class
     *
     * @return <code>true</code> if the camera is present
     */
    public boolean isCameraPresent(int cameraId) {
        return cameraManager != null && cameraManager.isCameraPresent(cameraId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // destroying is set before stop() so that the worker, once woken and out of its loop, also
        // releases the surface textures.
        destroying = true;
        stop();
    }

    /**
     * Camera errors are forwarded directly, on whatever thread the camera manager calls this from,
     * not through the Handler.
     */
    @Override
    public void onError(CameraManager.Error error) {
        Log.d(TAG, String.format("Got error: %s", error.toString()));
        if (listener != null) {
            listener.onCameraError(error);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height, int rotationInDegrees) {
        // Both buffers are reallocated together only when the frame size changes, so the worker's
        // copy in run() always has matching lengths.
        // Publishing the frame and its dimensions under the same lock that the worker waits on
        // keeps size and contents consistent with each other.
        synchronized (ocrLock) {
            // Buffers are reused while the frame length stays the same, so no allocation happens
            // per frame.
            if (lastCameraFrame == null || lastCameraFrame.length != data.length) {
                lastCameraFrame = new byte[data.length];
                ocrFrame = new byte[data.length];
            }
            System.arraycopy(data, 0, lastCameraFrame, 0, data.length);
            this.ocrFrameWidth = width;
            this.ocrFrameHeight = height;
            this.ocrFrameRotation = rotationInDegrees;
            isNewFrameAvailable = true;
            ocrLock.notifyAll();
        }
        // The camera buffer can be handed back for reuse because its contents were already copied
        // into lastCameraFrame.
        cameraManager.returnCallbackBuffer(data);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The saved state is a Bundle wrapping the superclass state; it must be unwrapped before
        // calling super, which expects its own state object.
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            // Restoring the camera choice also switches the camera manager if one exists.
            useFrontCamera(b.getBoolean(STATE_CAMERA));
            state = b.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        Bundle b = new Bundle();
        b.putParcelable("superState", state);
        b.putBoolean(STATE_CAMERA, useFrontCamera);
        return b;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Losing any listened surface (camera preview or overlay) stops scanning; returning false
        // leaves releasing the SurfaceTexture to the app, which destroy() does for the overlay and
        // touch layers.
        destroying = true;
        stop();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Set the allowed sizes. If this method is not called before start() is called, default allowed
     * sizes will be used.
     *
     * @param allowedSizes allowed sizes as pairs of line count and line width
     */
    public void setAllowedSizes(List<Pair<Integer, Integer>> allowedSizes) {
        this.allowedSizes = allowedSizes;
        synchronized (ocrLock) {
            allowedSizesChanged = true;
        }
    }

    public void setBoxColor(int boxColor) {
        this.boxColor = boxColor;
    }

    public void setCorrectnessCriterion(CorrectnessCriterion correctnessCriterion) {
        this.correctnessCriterion = correctnessCriterion;
    }

    /**
     * Sets the diligence of the OCR engine
     *
     * @param diligence new diligence
     */
    public void setDiligence(OCREngine.Diligence diligence) {
        this.diligence = diligence;
        synchronized (ocrLock) {
            diligenceChanged = true;
        }
    }

    public void setFocusAndMeteringViews(View[] views) {
        this.focusMeteringViews = views;
    }

    public void setLetterColor(int letterColor) {
        this.letterColor = letterColor;
    }

    public void setListener(OCRListener listener) {
        this.listener = listener;
    }

    public void setOverallBoxColor(int overallBoxColor) {
        this.overallBoxColor = overallBoxColor;
    }

    /**
     * Set the rotation of the OCR image while scanning.
     *
     * @param rotation the rotation in degrees
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
        if (cameraManager != null) {
            cameraManager.setOCRRotation(rotation);
        }
    }

    public void setReadIDSession(ReadIDSession session) {
        this.readIDSession = session;
    }

    /**
     * Set the {@link nl.galtatia.ocr.cameramanager.CameraManager.ScaleMode} used by the camera
     * manager.
     *
     * @param scaleMode the scaleMode.
     */
    public void setScaleMode(CameraManager.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
        if (cameraManager != null) {
            cameraManager.setScaleMode(scaleMode);
        }
    }

    public void setTorchOn(boolean enabled) {
        if (cameraManager != null) {
            cameraManager.setTorchOn(enabled);
        }
    }

    public void setTouchToFocusEnabled(boolean touchToFocusEnabled) {
        this.touchToFocusEnabled = touchToFocusEnabled;
        if (cameraManager != null) {
            cameraManager.setTouchToFocusEnabled(touchToFocusEnabled);
        }
    }

    /**
     * If <code>true</code> lines are surrounded with a box.
     *
     * @param showBoxes If <code>true</code> lines are surrounded with a box
     */
    public void showBoxes(boolean showBoxes) {
        this.showBoxes = showBoxes;
    }

    /**
     * If <code>true</code> the written letters are drawn in the overlay.
     *
     * @param showLetters If <code>true</code> the written letters are drawn in the overlay
     */
    public void showLetters(boolean showLetters) {
        this.showLetters = showLetters;
    }

    /**
     * If <code>true</code> a box is shown around the MRZ.
     *
     * @param showOverallBox If <code>true</code> a box is shown around the MRZ
     */
    public void showOverallBox(boolean showOverallBox) {
        this.showOverallBox = showOverallBox;
    }

    /**
     * Start the OCR system.
     */
    public boolean start() {
        if (ocrThread != null) {
            // Still running
            return false;
        }
        Context context = getContext();
        if (context == null) {
            return false;
        }
        if (cameraManager != null) {
            cameraManager.start();
        }
        analyticsLogger = new AnalyticsLogger(context, readIDSession);
        hasUnsentAnalyticsData = false;
        // Only one worker is started, so a start() during an earlier stop() does not create a
        // second loop.
        if (!active) {
            active = true;
            ocrThread = new Thread(new OCRThread(analyticsLogger));
            ocrThread.start();
        }
        Point screenSize = new Point();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The screen size is only used for analytics.
        windowManager.getDefaultDisplay().getSize(screenSize);

        analyticsLogger.logVersions(OCREngine.getCoreVersionName(), OCREngine.getVersionName());
        analyticsLogger.logSettings(correctnessCriterion, getDiligence(), getFocusMode(), getScaleMode(),
                getAllowedSizes());
        analyticsLogger.logScreenSize(screenSize.x, screenSize.y);
        return true;
    }

    /**
     * Stops the OCR system from processing frames.
     */
    public void stop() {
        active = false;
        if (cameraManager != null) {
            cameraManager.stop();
        }
        synchronized (ocrLock) {
            ocrLock.notifyAll();
        }
        if (hasUnsentAnalyticsData && analyticsLogger != null) {
            analyticsLogger.send();
        }
        hasUnsentAnalyticsData = false;
        analyticsLogger = null;
    }

    /**
     * Let the OCR use the front-facing camera (if supported).
     */
    public void useFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
        if (cameraManager != null) {
            cameraManager.useFrontCamera(useFrontCamera);
        }
    }

    @Keep
    public interface OCRListener {
        void onCameraError(CameraManager.Error error);

        void onOCRResult(OCRResult result);

        void mrzVisible(boolean visible);
    }

    /**
     * Worker body run on ocrThread; it owns the engine and only this thread creates, uses and
     * releases it. It also receives RenderScript errors from the engine.
     */
    private final class OCRThread implements Runnable, OCREngine.RSErrorHandler {
        private final AnalyticsLogger analyticsLogger;
        private OCREngine engine;
        private int frameCount;
        /**
         * Start of the current frame-rate measuring window; frameCount counts frames processed
         * since then.
         */
        private long frameWindowStartMillis;

        private OCRThread(AnalyticsLogger analyticsLogger) {
            this.analyticsLogger = analyticsLogger;
        }

        /**
         * Clears the overlay before releasing the engine, then resets ocrThread so start() may
         * launch a new worker.
         */
        private void shutdown() {
            if (engine != null) {
                engine.clearOverlay();
                engine.release();
                engine = null;
            }
            ocrThread = null;
            if (destroying) {
                destroy();
            }
        }

        /**
         * The previous engine is released before a new one is built, so at most one engine holds
         * native resources at a time; the new one starts with the current allowed sizes and
         * diligence.
         */
        private void createEngine(int width, int height, int rotation, int ocrRotation) {
            if (engine != null) {
                engine.release();
                engine = null;
            }
            OCREngine engine = new OCREngine(getContext(), width, height, rotation, ocrRotation,
                    allowedSizes, diligence);
            engine.setRSErrorHandler(this);
            this.engine = engine;
        }

        /**
         * getHandler() is null while the view is detached, in which case the runnable is dropped
         * and only logged.
         */
        private void postToHandler(Runnable runnable) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.post(runnable);
            } else {
                Log.d(TAG, "No handler for " + runnable.getClass().getCanonicalName());
            }
        }

        /**
         * Updates visibility state and the focus area for every processed frame, and for an
         * accepted result builds the MRZ data and delivers it on the UI thread.
         */
        private void handleResult(final OCRResult result, final boolean seenMRZ) {
            // Only the first sighting is recorded; the value is never reset afterwards.
            if (seenMRZ && sinceSeenLettersStartTime == 0) {
                sinceSeenLettersStartTime = System.currentTimeMillis();
            }
            // The listener only hears about changes: frames seen as false, true, true, false give
            // two callbacks, true and then false.
            if (seenMRZ != mrzVisible) {
                mrzVisible = seenMRZ;
                if (listener != null) {
                    postToHandler(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.mrzVisible(seenMRZ);
                            }
                        }
                    });
                }
            }
            // When the MRZ is visible the camera focuses and meters on its box; otherwise the
            // configured views are used, and without them the focus area is left as it was.
            if (seenMRZ) {
                engine.getMRZBox(focusMeteringAreaRect);
                cameraManager.setupFocusAndMeteringArea(focusMeteringAreaRect);
            } else if (focusMeteringViews != null) {
                cameraManager.setupFocusAndMeteringAreas(focusMeteringViews);
            }
            if (result != null) {
                // A null criterion accepts every result.
                if (correctnessCriterion == null
                        || correctnessCriterion.isCorrect(result)) {
                    MRZType type = MRZType.CUSTOM;
                    final String mrzString = result.toString();
                    final MRZData data;
                    String dataAsString = mrzString;
                    // When the factory cannot create data, or creates a class not listed here, the
                    // type stays CUSTOM and the string from the raw result is used.
                    if (allDataFactory.canCreate(result)) {
                        data = allDataFactory.create(result);
                        if (data instanceof TD1Data) {
                            type = MRZType.TD1;
                        } else if (data instanceof TD2Data) {
                            type = MRZType.TD2;
                        } else if (data instanceof TD3Data) {
                            type = MRZType.TD3;
                        } else if (data instanceof EDLData) {
                            type = MRZType.EDL;
                        }
                        dataAsString = data.toString();
                    } else {
                        data = null;
                    }
                    // The bitmap is taken on the worker thread before posting, so the posted
                    // runnable keeps the bitmap of this result even if a later frame replaces the
                    // field.
                    mrzBitmap = engine.getMRZBitmap();
                    final Bitmap bitmap = mrzBitmap;
                    final MRZType finalType = type;
                    final String finalDataAsString = dataAsString;
                    final MRZData finalData = data;
                    postToHandler(new Runnable() {
                        @Override
                        public void run() {
                            // With a session, the MRZ image is stored as PNG (the quality argument
                            // is ignored for PNG) together with type and text in an OCRSession.
                            if (readIDSession != null) {
                                // Create image bytes
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* PNG is lossless */,
                                        bos);
                                Image image = new Image(bitmap.getWidth(), bitmap.getHeight(),
                                        Image.ImageDataType.TYPE_PNG, bos.toByteArray());
                                OCRSession ocrSession = OCRSession.withMRZ(finalType, finalDataAsString, image);
                                readIDSession.setOCRSession(ocrSession);

                                // VIZ handling
                                Bitmap vizImage = result.getVIZImage();
                                // The VIZ image, if any, is stored as JPEG at quality 100; for TD1
                                // it is treated as the back of the document, for every other type
                                // as the front.
                                if (vizImage != null) {
                                    bos = new ByteArrayOutputStream();
                                    vizImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                    Image vizImageImg = new Image(vizImage.getWidth(),
                                            vizImage.getHeight(), Image.ImageDataType.TYPE_JPEG,
                                            bos.toByteArray());
                                    VIZSession vizSession = new VIZSession();
                                    if (finalType == MRZType.TD1) {
                                        vizSession.setBackImage(vizImageImg);
                                    } else {
                                        vizSession.setFrontImage(vizImageImg);
                                    }
                                    readIDSession.setVIZSession(vizSession);
                                }
                                ConsolidatedIdentityData identityData = readIDSession.getConsolidatedIdentityData();
                                // Consolidated identity data is created on first use so the OCR
                                // session can contribute to it.
                                if (identityData == null) {
                                    identityData = new ConsolidatedIdentityData();
                                    readIDSession.setConsolidatedIdentityData(identityData);
                                }
                                ConsolidatedMRZContributor.contributeTo(identityData, ocrSession);
                            }

                            if (listener != null) {
                                listener.onOCRResult(result);
                            }
                            // The result is logged through the logger this worker was started
                            // with, and the unsent flag makes the next stop() send it.
                            analyticsLogger.logResult(finalType, finalData, totalStartTime, sinceSeenLettersStartTime);
                            analyticsLogger.logSettings(correctnessCriterion, getDiligence(), getFocusMode(),
                                    getScaleMode(), getAllowedSizes());
                            hasUnsentAnalyticsData = true;
                        }
                    });
                }
            }
        }

        @Override
        public void onError(RSRuntimeException e) {
            analyticsLogger.logRSError(e);
            analyticsLogger.send();
        }

        /**
         * Loops until stop() clears active: wait for a frame, copy it, make sure the engine
         * matches it, apply pending settings, recognise, draw the overlay and handle the result.
         */
        @Override
        public void run() {
            Log.d(TAG, "OCR Thread started");
            while (active) {
                byte[] frame = null;
                int frameWidth = 0;
                int frameHeight = 0;
                int frameRotation = 0;
                synchronized (ocrLock) {
                    // The loop guards against spurious wakeups and also ends the wait when stop()
                    // clears active and notifies.
                    while (active && !isNewFrameAvailable) {
                        try {
                            ocrLock.wait();
                        } catch (InterruptedException ignored) {}
                    }
                    // The copy happens under the lock, so onPreviewFrame cannot overwrite
                    // lastCameraFrame mid-copy; both buffers are always allocated together with
                    // equal lengths.
                    if (lastCameraFrame != null && ocrFrame != null) {
                        System.arraycopy(lastCameraFrame, 0, ocrFrame, 0, lastCameraFrame.length);
                        frame = ocrFrame;
                        frameWidth = ocrFrameWidth;
                        frameHeight = ocrFrameHeight;
                        frameRotation = ocrFrameRotation;
                        isNewFrameAvailable = false;
                    }
                }
                // After a stop wakeup nothing is processed, and the loop condition then ends the
                // loop.
                if (!active) {
                    continue;
                }
                // The engine is rebuilt on the first frame and whenever frame width, height,
                // camera rotation or the OCR rotation setting changes.
                if (engine == null
                        || lastOCRFrameWidth != frameWidth
                        || lastOCRFrameHeight != frameHeight
                        || lastOCRFrameRotation != frameRotation
                        || lastRotation != rotation) {
                    createEngine(frameWidth, frameHeight, frameRotation, rotation);
                    lastOCRFrameWidth = frameWidth;
                    lastOCRFrameHeight = frameHeight;
                    lastOCRFrameRotation = frameRotation;
                    lastRotation = rotation;
                }
                // Pending setting changes are applied before recognition, even to an engine just
                // built with the same values.
                if (allowedSizesChanged) {
                    allowedSizesChanged = false;
                    engine.setAllowedSizes(allowedSizes);
                }
                if (diligenceChanged) {
                    diligenceChanged = false;
                    engine.setDiligence(diligence);
                }

                if (frame == null) {
                    continue;
                }
                // The engine works on ocrFrame, which only this thread writes, so the camera can
                // keep delivering frames meanwhile.
                OCRResult result = engine.processFrame(frame);
                // Overlay
                engine.drawOverlayOn(overlayView, showBoxes, boxColor, showOverallBox, overallBoxColor,
                        showLetters, letterColor);
                handleResult(result, engine.hasSeenMRZ());

                // Frame rate is averaged over windows longer than 2 seconds: for example 50 frames
                // in 2500 ms gives 50 / 2.5 = 20 fps, and resetting frameCount starts the next
                // window.
                if (frameCount == 0) {
                    frameWindowStartMillis = System.currentTimeMillis();
                }
                frameCount++;
                long now = System.currentTimeMillis();
                long diff = (now - frameWindowStartMillis);
                if (diff > 2000) {
                    frameRate = frameCount / (diff / 1000.0f);
                    frameCount = 0;
                    Log.d(TAG, "Frame rate: " + frameRate + " fps");
                }
            }
            // Runs on the worker thread once the loop ends, releasing the engine and, after a
            // detach or lost surface, the views' textures.
            shutdown();
            Log.d(TAG, "OCR Thread shutdown");
        }

    }
}
