/*
 * Checks camera frames for an identity document before passing them on. Each frame given to
 * checkCardPositionAndQuality is decoded, run through the LiteRT object detector, has its box
 * mapped from detector coordinates to overlay-view coordinates, is checked against the expected
 * card rectangle and then by the quality detector, and only then is handed to the
 * DetectorListener. All UI feedback calls are posted to the main thread. Two background handler
 * threads run timers: one reports a missing document after the configured no-detection timeout,
 * and the other, started by resetBypassTFChecks(true), sets a bypass flag so that later detected
 * frames skip the position and quality checks.
 */
package de.valvidex.core.presentation.capture.tensorflow;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import app.idnow.support.BitmapProcessor;
import app.idnow.support.InsightsTracker;
import app.idnow.support.RenderListener;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowTextData;

import java.util.concurrent.atomic.AtomicBoolean;

import org.tensorflow.lite.support.image.TensorImage;

public class IDnowTensorFlowHelper {

    private final String TAG = "IDnowTensorFlowHelper"; //$NON-NLS-1$
    private final Handler mainThreadHandler;

    /**
     * Set by the first frame without a detection and cleared by the next detection. It is not
     * cleared when it fires, so a detection after the timeout still reports the document as found.
     */
    private Runnable noDocumentDetectedRunnable;
    /**
     * Pending bypass timer, replaced on each resetBypassTFChecks call.
     */
    private Runnable bypassTFChecksRunnable;
    private final Handler noDocumentDetectedHandler;
    private final HandlerThread noDocumentDetectedThread;
    private final RenderListener imageProcessor;
    private final Handler bypassTFChecksHandler;
    private final HandlerThread bypassTFChecksThread;
    private final Context context;
    /**
     * Set on the bypass timer thread and read on the frame-processing thread, so it is held in an
     * AtomicBoolean.
     */
    private final AtomicBoolean bypassTensorFlowChecks = new AtomicBoolean(false);
    private IDnowTFOverlayView overlayView;
    private IDnowTensorFlowUIFeedback uiFeedback;
    private DetectorListener detectorListener;
    /**
     * Compared with boxes already scaled to the overlay's size, so it must be in overlay-view
     * coordinates.
     */
    private RectF expectedCardPosition;

    public IDnowTensorFlowHelper(@NonNull Context context) {

        mainThreadHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        // checkCardPositionAndQuality casts this to BitmapProcessor, so the shared sync state must
        // implement that type.
        imageProcessor = IDnowOrchestrator.getInstance().syncState;

        // Both timer threads start here and are only stopped by cleanup.
        noDocumentDetectedThread = new HandlerThread("IDnowTensorFlowHelperThread"); //$NON-NLS-1$
        noDocumentDetectedThread.start();
        noDocumentDetectedHandler = new Handler(noDocumentDetectedThread.getLooper());

        bypassTFChecksThread = new HandlerThread("IDnowTensorFlowQualityCheckTimeoutThread"); //$NON-NLS-1$
        bypassTFChecksThread.start();
        bypassTFChecksHandler = new Handler(bypassTFChecksThread.getLooper());


        // Set up on construction and again before every frame and quality check.
        IDnowLiteRTObjectDetect.setupObjectDetector(context);
        IDnowLiteRTQualityDetector.setupQualityDetector(context);
    }

    /**
     * Returns true when there is nothing to compare against, or when the box lies inside the
     * expected rectangle and the overlay reports an acceptable size. Otherwise it posts one
     * guidance message and returns false.
     */
    private boolean checkDetectionPosition(RectF correctedCardPosition) {
        final IDnowTensorFlowUIFeedback uiFeedback = this.uiFeedback;
        // check if the card fits into the expected position
        if (expectedCardPosition == null || overlayView == null) {
            return true;
        }

        if (expectedCardPosition.contains(correctedCardPosition)) {
            if (overlayView.isDetectedCardInExpectedRange()) {
                return true;
            } else {
                // document detected, but not closed to the viewport enough. i.e. size too small
                if (uiFeedback != null) {
                    dispatchOnMainThread(() -> uiFeedback.onTensorFlowFeedback(IDnowTextData.getTextFromKey("idnow.platform.tf.moveCloser", "Move document closer to the camera"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                return false;
            }

        }
        // The first matching test wins, and each uses an 80-unit margin. For example, with
        // expected top 200 and detected top 100, 200 - 100 = 100 > 80 gives "move down", even if
        // the left edge is also off.
        if (expectedCardPosition.top - correctedCardPosition.top > 80) {
            // not down enough
            if (uiFeedback != null) {
                dispatchOnMainThread(() -> uiFeedback.onTensorFlowFeedback(IDnowTextData.getTextFromKey("idnow.platform.tf.moveDown", "Move document down, so the document is fully visible"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        } else if (correctedCardPosition.top - expectedCardPosition.top > 80) {
            // not up enough
            if (uiFeedback != null) {
                dispatchOnMainThread(() -> uiFeedback.onTensorFlowFeedback(IDnowTextData.getTextFromKey("idnow.platform.tf.moveUp", "Move document up, so the document is fully visible"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        } else if (correctedCardPosition.left - expectedCardPosition.left > 80) {
            // document is too much to the right
            if (uiFeedback != null) {
                dispatchOnMainThread(() -> uiFeedback.onTensorFlowFeedback(IDnowTextData.getTextFromKey("idnow.platform.tf.moveLeft", "Move document to the left, so the document is fully visible")));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        } else if (expectedCardPosition.right - correctedCardPosition.right > 80) {
            // document is too much to the left
            if (uiFeedback != null) {
                dispatchOnMainThread(() -> uiFeedback.onTensorFlowFeedback(IDnowTextData.getTextFromKey("idnow.platform.tf.moveRight", "Move document to the right, so the document is fully visible")));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        } else {
            // document detected, but larger than the expected position, i.e. too close to the camera
            if (uiFeedback != null) {
                dispatchOnMainThread(() -> uiFeedback.onTensorFlowFeedback(IDnowTextData.getTextFromKey("idnow.platform.tf.moveFurther", "Move document further from the camera")));  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
            }
        }

        return false;
    }

    /**
     * Runs the quality model on the detector's own input image. On failure it posts a refocus
     * message.
     */
    private boolean checkQualityForFrame(TensorImage tensorImage) {
        final IDnowTensorFlowUIFeedback uiFeedback = this.uiFeedback;
        IDnowLiteRTQualityDetector.setupQualityDetector(context);
        SystemClock.uptimeMillis();
        boolean quality = IDnowLiteRTQualityDetector.checkQualityForFrame(tensorImage);
        if (quality) {
            SystemClock.uptimeMillis();
            return true;
        }

        if (uiFeedback != null) {
            dispatchOnMainThread(() -> uiFeedback.onTensorFlowFeedback(IDnowTextData.getTextFromKey("idnow.platform.tf.poorQuality", "Please try to refocus, as current image quality is insufficient")));  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
        }

        return false;
    }

    private void dispatchOnMainThread(Runnable runnable) {
        mainThreadHandler.post(runnable);
    }

    /**
     * Acts only while a no-document timer exists, whether pending or already fired. It cancels the
     * timer and reports the document as detected, so a status of true is sent once per streak of
     * misses, not on every frame.
     */
    private void handleDocumentDetectedFeedback() {
        if (noDocumentDetectedRunnable != null) {
            noDocumentDetectedHandler.removeCallbacks(noDocumentDetectedRunnable);
            noDocumentDetectedRunnable = null;
            // tell the ui that the document is detected
            final IDnowTensorFlowUIFeedback uiFeedback = this.uiFeedback;
            if (uiFeedback != null) {
                dispatchOnMainThread(() -> uiFeedback.onDetectionStatus(true));
            }
        }
    }

    /**
     * Repeated misses do not reschedule the timer, so the timeout is measured from the first miss
     * of a streak. When it fires, the false status and the insights event are both skipped if no
     * UI feedback is set at that moment.
     */
    private void handleNoDocumentDetectedFeedback() {
        if (noDocumentDetectedRunnable == null) {
            noDocumentDetectedRunnable = () -> {
                final IDnowTensorFlowUIFeedback uiFeedback = this.uiFeedback;
                if (uiFeedback != null) {
                    dispatchOnMainThread(() -> {
                        uiFeedback.onDetectionStatus(false);
                        InsightsTracker.recordEventWithMessage("TF_Error", "No document detected after " + IDnowCustomerConfig.getInstance().getTensorFlowNoDetectionTimeout() + " milliseconds"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    });
                }
            };
            noDocumentDetectedHandler.postDelayed(noDocumentDetectedRunnable, IDnowCustomerConfig.getInstance().getTensorFlowNoDetectionTimeout());
        }
    }

    /**
     * Maps the detector box in two steps, detector image to frame buffer and then frame buffer to
     * overlay view. It then draws the box, applies the bypass or the position and quality checks,
     * and on success delivers the frame.
     */
    private void parseResults(IDnowLiteRTObjectDetect.Detection detection, IDnowImageBuffer jpegImage, IDnowImageBuffer rawData, long tensorFlowStartTime) {
        if (overlayView == null) {
            InsightsTracker.recordEventWithMessage("TF_Error", "UI Overlay not available"); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        // detection was successful, therefore we need to check if the card position is ok

        RectF cardPosition = detection.getBoundingBox();
        TensorImage tensorImage = detection.getTensorImage();

        // need to convert to a scale of the processed image
        float targetWidth = tensorImage.getWidth();
        float targetHeight = tensorImage.getHeight();
        // Each coordinate is truncated to an int before scaling. For example, with a 320-wide
        // tensor and a 1280-wide buffer, left 80.7 becomes 80 × 4 = 320.
        float scalerWidth = jpegImage.getWidth() / targetWidth;
        float scalerHeight = jpegImage.getHeight() / targetHeight;
        float scaledLeft = (int) cardPosition.left * scalerWidth;
        float scaledTop = (int) cardPosition.top * scalerHeight;
        float scaledRight = (int) cardPosition.right * scalerWidth;
        float scaledBottom = (int) cardPosition.bottom * scalerHeight;
        RectF resultCardPosition = new RectF(scaledLeft, scaledTop, scaledRight, scaledBottom);

        // change the position of the recognized position to the scale of the view
        scalerWidth = (float) overlayView.getWidth() / (float) jpegImage.getWidth();
        scalerHeight = (float) overlayView.getHeight() / (float) jpegImage.getHeight();
        scaledLeft = (int) (resultCardPosition.left) * scalerWidth;
        scaledTop = (int) (resultCardPosition.top) * scalerHeight;
        scaledRight = (int) resultCardPosition.right * scalerWidth;
        scaledBottom = (int) resultCardPosition.bottom * scalerHeight;
        RectF correctedCardPosition = new RectF(scaledLeft, scaledTop, scaledRight, scaledBottom);

        // set overlay with detection
        overlayView.setResults(
                new PointF(correctedCardPosition.left, correctedCardPosition.top),
                new PointF(correctedCardPosition.left, correctedCardPosition.bottom),
                new PointF(correctedCardPosition.right, correctedCardPosition.top),
                new PointF(correctedCardPosition.right, correctedCardPosition.bottom));

        // Local copies keep each callback pointing at the same objects even if setup or
        // setDetectorListener replaces the fields meanwhile.
        final IDnowTensorFlowUIFeedback uiFeedback = this.uiFeedback;
        final DetectorListener detectorListener = this.detectorListener;

        // While bypassed, any detected frame is accepted with no position or quality check. The
        // flag stays set until resetBypassTFChecks(true) is called, which this path does not do.
        if (bypassTensorFlowChecks.get()) {
            if (uiFeedback != null) {
                dispatchOnMainThread(() -> uiFeedback.onTensorFlowFeedback(IDnowTextData.getTextFromKey("idnow.platform.tf.holdSteady", "Hold steady")));  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
            }

            if (detectorListener != null) {
                detectorListener.onTensorFlowFrameValid(jpegImage, rawData);
            }

            return;
        }


        boolean isPositionOk = checkDetectionPosition(correctedCardPosition);

        // Position guidance is still posted when no listener is set, but the quality model then
        // does not run.
        if (detectorListener == null || !isPositionOk) {
            return;
        }

        // on this point, we've detected the card bounds and position. Now, check for quality
        SystemClock.uptimeMillis();
        boolean isQualityOk = checkQualityForFrame(tensorImage);
        if (!isQualityOk) {
            return;
        }

        if (uiFeedback != null) {
            dispatchOnMainThread(() -> uiFeedback.onTensorFlowFeedback(IDnowTextData.getTextFromKey("idnow.platform.tf.holdSteady", "Hold steady")));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        // Called synchronously on the caller's thread, not on the main thread.
        detectorListener.onTensorFlowFrameValid(jpegImage, rawData);
        // A valid frame clears the bypass and restarts the quality timeout from now.
        resetBypassTFChecks(true);
    }

    /**
     * Per-frame entry point. A frame that cannot be decoded is passed on unchecked, a frame with
     * no detection starts the no-document timer and clears the overlay, and a detected frame goes
     * through parseResults.
     */
    public void checkCardPositionAndQuality(IDnowImageBuffer jpegImage, IDnowImageBuffer rawData) {
        IDnowLiteRTObjectDetect.setupObjectDetector(context);
        long tensorFlowStartTime= SystemClock.uptimeMillis();
        IDnowBitmap bitmap = ((BitmapProcessor)imageProcessor).decodeYuv(jpegImage.bytes(), jpegImage.getWidth(), jpegImage.getHeight());
        // The frame is delivered as-is so an undecodable frame does not block the flow.
        if (bitmap.getBitmap() == null) {
            if (detectorListener != null) {
                detectorListener.onTensorFlowFrameValid(jpegImage, rawData);
            }
            return;
        }

        IDnowLiteRTObjectDetect.Detection detection = IDnowLiteRTObjectDetect.detect(bitmap.getBitmap());
        if (detection == null ) {
            handleNoDocumentDetectedFeedback();
            // Clears the previous box so the overlay does not keep showing a stale detection.
            cleanupPreviousDetection();
            return;
        }
        handleDocumentDetectedFeedback();
        parseResults(detection, jpegImage, rawData, tensorFlowStartTime);
    }


    /**
     * Stops both timer threads, drops any pending timers and closes both detectors. Nothing in
     * this class starts the threads again.
     */
    public void cleanup() {
        noDocumentDetectedThread.quit();
        if (noDocumentDetectedRunnable != null) {
            noDocumentDetectedHandler.removeCallbacks(noDocumentDetectedRunnable);
        }

        bypassTFChecksThread.quit();
        if (bypassTFChecksRunnable != null) {
            bypassTFChecksHandler.removeCallbacks(bypassTFChecksRunnable);
        }

        IDnowLiteRTObjectDetect.closeDetector();
        IDnowLiteRTQualityDetector.closeDetector();
    }

    public void cleanupPreviousDetection() {
        if (overlayView != null) {
            overlayView.cleanupPreviousDetection();
        }
    }

    /**
     * Always cancels the pending bypass timer. With false, the bypass flag keeps its current
     * value. With true, the flag is cleared and a new timer is started. Nothing in this class
     * starts the first timer, so callers must make the first call with true.
     */
    public void resetBypassTFChecks(boolean startTFCheckQualityTimer) {
        if (bypassTFChecksRunnable != null) {
            bypassTFChecksHandler.removeCallbacks(bypassTFChecksRunnable);
            bypassTFChecksRunnable = null;
        }
        if (startTFCheckQualityTimer) {
            bypassTensorFlowChecks.set(false);
            // after a given time we are accepting the image or proved that we cannot detect the card properly
            // therefore as a last step, we send the frame as it is as the full frame to the next steop.
            bypassTFChecksRunnable = () -> {
                bypassTensorFlowChecks.set(true);
                dispatchOnMainThread(() -> InsightsTracker.recordEventWithMessage("TF_Bypass_detection", "Bypass tensorflow after no valid frames found for " + IDnowCustomerConfig.getInstance().getTensorQualityCheckTimeout() + " milliseconds"));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            };
            bypassTFChecksHandler.postDelayed(bypassTFChecksRunnable, IDnowCustomerConfig.getInstance().getTensorQualityCheckTimeout());
        }
    }

    public void setDetectorListener(DetectorListener detectorListener) {
        this.detectorListener = detectorListener;
    }

    /**
     * Stores the overlay, the feedback target and the expected rectangle. The rectangle must be in
     * overlay-view coordinates. Without an overlay, parseResults drops every detected frame after
     * recording an error.
     */
    public void setup(IDnowTFOverlayView overlayView, IDnowTensorFlowUIFeedback uiFeedback, RectF expectedCardPosition) {
        this.expectedCardPosition = expectedCardPosition;
        this.overlayView = overlayView;
        this.uiFeedback = uiFeedback;

        if (expectedCardPosition != null && overlayView != null) {

            overlayView.setExpectedCorners(
                    new PointF(expectedCardPosition.left, expectedCardPosition.top),
                    new PointF(expectedCardPosition.left, expectedCardPosition.bottom),
                    new PointF(expectedCardPosition.right, expectedCardPosition.top),
                    new PointF(expectedCardPosition.right, expectedCardPosition.bottom)
            );
            overlayView.setUiFeedbackListener(uiFeedback);

        } else if (overlayView != null) {

            overlayView.setExpectedCorners(null, null, null, null);
            overlayView.setUiFeedbackListener(null);

        }
    }


    /**
     * Receives the frame buffers whenever a frame is accepted: after passing the checks, while
     * bypassed, or when the frame cannot be decoded.
     */
    public interface DetectorListener {
        void onTensorFlowFrameValid(IDnowImageBuffer jpegImageNormalized, IDnowImageBuffer rawData);
    }
}
