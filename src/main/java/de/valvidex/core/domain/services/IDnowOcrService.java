/*
 * Extracts text from the front or back of a document by sending JPEG frames, cropped where corners
 * are known, to the server for OCR. In manual mode, or for a passport signature page, onStart
 * sends one request built from the stored manual capture and its stored corners. Otherwise onStart
 * arms the service. The tracking listener registered in the constructor then turns camera frames
 * into requests at most once per SEND_INTERVAL_MS. A TRACKING_TIMEOUT_MS timer sends a negative
 * tracking confirmation if no frame tracks in time. onResult disarms the service and keeps the OCR
 * fields when the server reports success.
 */
package de.valvidex.core.domain.services;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowOcrResultData;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowCorners;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.data.model.IDnowImageInformation;
import de.valvidex.core.data.model.IDnowVectorList3f;
import de.valvidex.core.domain.IDnowService;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataCenter;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.util.processing.IDnowOnTrackingListener;
import de.valvidex.core.util.processing.IDnowTrackerInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.idnow.support.RenderListener;
import app.idnow.support.InsightsTracker;
import app.idnow.support.BitmapProcessor;

public class IDnowOcrService implements IDnowService {

    /**
     * Delay after which onTrackingTimerFired runs once; 5000 ms means five seconds without a
     * successful or null tracking result while started.
     */
    static int TRACKING_TIMEOUT_MS = 5000;
    /**
     * Minimum gap between automatic requests; resetting the timestamp to 0 lets the next frame
     * through immediately.
     */
    static int SEND_INTERVAL_MS = 1000;

    private static String TAG = "IDNOW_OCR_SERVICE";
    TimerTask trackingTimeoutTask;
    /**
     * Guards only onStart and reset; the listener, the timer task and stopServiceKeepTracking use
     * the same fields without it.
     */
    private final Object lock = new Object();
    @NonNull
    private IDnowDataCenter dataCenter;
    @NonNull
    private IDnowSenderInterface sender;
    private IDnowOnTrackingListener trackingListener;
    /**
     * True only between an automatic-mode onStart and the next reset or stopServiceKeepTracking;
     * while false, frames are neither sent nor deleted.
     */
    private boolean serviceStarted = false;
    private long lastOCRSentTimestamp;
    @NonNull
    private Timer trackingTimeoutTimer = new Timer();
    @NonNull
    private IDnowTrackerInterface tracker;


    @NonNull
    private RenderListener imageProcessor;
    private IDnowOcrResultData ocrResult;

    private SessionState currentState;

    public IDnowOcrService(@NonNull IDnowDataCenter dataCenter,
                           @NonNull IDnowSenderInterface sender,
                           @NonNull RenderListener imageProcessor,
                           @NonNull IDnowTrackerInterface tracker
            , int previewHeight) {
        this.dataCenter = dataCenter;
        this.sender = sender;
        this.tracker = tracker;
        this.imageProcessor = imageProcessor;

        // The listener must exist before it is registered, so initTrackingListener runs first.
        initTrackingListener();
        this.tracker.addOnTrackingListener(this.trackingListener);
    }

    private void cancelTrackingTimeout() {
        if (trackingTimeoutTask != null) {
            trackingTimeoutTask.cancel();
            trackingTimeoutTask = null;
        }
    }

    private void initTrackingListener() {
        trackingListener = (imageBuffer, trackingResult) -> {
            // Example: a request sent at t=10000 blocks a frame at 10800 and lets one at 11000
            // through, if the service is started and the socket is open.
            if (System.currentTimeMillis() - this.lastOCRSentTimestamp >= SEND_INTERVAL_MS
                    && this.serviceStarted
                    && this.sender.isOpen()) {
                IDnowCorners corners = null;
                if (trackingResult != null && trackingResult.successful()) {
                    // The tracker's target-size rectangle is mapped through the homography to find
                    // the document corners in the frame; a failed or null result leaves corners
                    // null, so the whole frame is sent.
                    IDnowVectorList3f from = IDnowVectorList3f.createRectangle(this.tracker.getTargetWidth(), this.tracker.getTargetHeight());
                    IDnowVectorList3f to = trackingResult.getHomography().mul(from).dividedByZero();

                    corners = new IDnowCorners(to);
                }
                sendOcrRequest(imageBuffer, corners);
            }

            // A successful or null tracking result counts as progress whether or not a request
            // went out: the frame is removed from the data center and the timeout is cancelled,
            // and nothing here re-arms it. Failed results keep the frame and leave the timer
            // running.
            if (this.serviceStarted && (trackingResult == null || trackingResult.successful())) {
                this.dataCenter.deleteImageById(imageBuffer.getId());
                cancelTrackingTimeout();
            }
        };
    }

    private void sendOcrRequest(IDnowImageBuffer imageBuffer, IDnowCorners corners) {

        byte[] ocrImage = null;

        // A null buffer sends nothing and leaves the timestamp untouched.
        if (imageBuffer != null) {
            int w = imageBuffer.getWidth();
            int h = imageBuffer.getHeight();
            IDnowBitmap bitmap = ((BitmapProcessor) imageProcessor).decodeYuv(imageBuffer.bytes(), w, h);
            if (corners == null) {
                ocrImage = ((BitmapProcessor) imageProcessor).toJpeg(bitmap, IDnowCustomerConfig.getInstance().getImageQuality());
            } else if (!corners.exceedsRect(0, 0, w, h)) {
                IDnowBitmap cropImage = ((BitmapProcessor) imageProcessor).crop(bitmap, corners.smallestX(), corners.smallestY(), corners.maxWidth(), corners.maxHeight());
                ocrImage = ((BitmapProcessor) imageProcessor).toJpeg(cropImage, IDnowCustomerConfig.getInstance().getImageQuality());
                corners = corners.normalize();
                corners.printCorners();
            } else {
                // Corners outside the frame send nothing and clear the timestamp, so the next
                // frame is tried without waiting.
                this.lastOCRSentTimestamp = 0;
                ocrImage = null;
            }
            if (ocrImage != null) {
                IDnowImageInformation imageInformation = null;
                // Image information is read only for FRONT_OCR and BACK_OCR; in any other state,
                // or before it was stored, no request is sent and the timestamp stays unchanged.
                if (this.currentState != null && this.currentState == SessionState.FRONT_OCR) {
                    imageInformation = this.dataCenter.getFrontImageInformation();
                } else if (this.currentState != null && this.currentState == SessionState.BACK_OCR) {
                    imageInformation = this.dataCenter.getBackImageInformation();
                }
                List<ClassificationResult> classification = null;
                if (imageInformation != null) {
                    classification = imageInformation.getmClassificationResultData().mClassification;
                    Corners cornerList = corners != null ? corners.corners() : null;
                    sender.sendOcrRequest(this.currentState, ocrImage, cornerList, classification, this.sender.getNextRequestID());
                    // The timestamp advances only after an actual send, so skipped frames do not
                    // delay the next attempt.
                    lastOCRSentTimestamp = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public IDnowResponseWrapper onResult(WebSocketResponse result) {
        // States other than FRONT_OCR and BACK_OCR record an empty action string.
        String action = "";
        if (currentState != null) {
            switch (currentState) {
                case FRONT_OCR:
                    action = "Front OCR finished*";
                    break;
                case BACK_OCR:
                    action = "Back OCR finished*";
                    break;
            }
        }

        InsightsTracker.recordEvent2(action);
        // Disarms automatic sending and cancels the timeout but keeps the listener registered with
        // the tracker.
        this.stopServiceKeepTracking();
        OcrResponse.Data ocrResponse = (OcrResponse.Data) result.getData();
        List<OcrResult> ocrResultlist = ocrResponse.getOcrResults();
        boolean ocrSuccess = ocrResponse.isOcrSuccess();

        // Starts as an empty list, so a failed or empty answer still leaves a non-null result;
        // only a successful, non-empty answer replaces it with the server's list.
        ocrResult = new IDnowOcrResultData();
        ocrResult.mOcrResults = new ArrayList<>();

        String.format("Ocr Success ? %B", ocrSuccess);
        if (ocrSuccess && (ocrResultlist != null && !ocrResultlist.isEmpty())) {
            ocrResult = new IDnowOcrResultData();
            ocrResult.mOcrResults = ocrResultlist;

            for (int i = 0; i < ocrResult.mOcrResults.size(); i++) {
                OcrResult r = ocrResult.mOcrResults.get(i);
                r.getFieldType();
                r.getPlainText();
            }
        }

        return new IDnowResponseWrapper(this.currentState, result);
    }

    @Override
    public void onStart(IDnowStartStateData startData) {
        synchronized (lock) {
            currentState = startData.getState();
            String action = "";
            if (currentState != null) {
                switch (currentState) {
                    case FRONT_OCR:
                        action = "Front OCR started*";
                        break;
                    case BACK_OCR:
                        action = "Back OCR started*";
                        break;
                }
            }
            InsightsTracker.recordEvent2(action);
            if (IDnowCustomerConfig.getInstance().isManualOCR()
                    || IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage
            ) {
                // The manual path expects a stored capture buffer for this state, since a null
                // buffer throws on getWidth. Stored corners crop the image as in the automatic
                // path; otherwise the whole frame is encoded, and no classification is sent.
                IDnowImageBuffer imageBuffer = IDnowDataStorageManager.getInstance().getManualCaptureImageBuffer(currentState);
                int w = imageBuffer.getWidth();
                int h = imageBuffer.getHeight();
                IDnowBitmap bitmap = ((BitmapProcessor) imageProcessor).decodeYuv(imageBuffer.bytes(), w, h);
                byte[] ocrImage = null;
                IDnowCorners corners = IDnowDataStorageManager.getInstance().getIDnowCornersByState(currentState);
                Corners cornerList = null;
                if (corners != null) {
                    IDnowBitmap resizedImage = ((BitmapProcessor) imageProcessor).crop(bitmap, corners.smallestX(), corners.smallestY(), corners.maxWidth(), corners.maxHeight());
                    ocrImage = ((BitmapProcessor) imageProcessor).toJpeg(resizedImage, IDnowCustomerConfig.getInstance().getImageQuality());

                    corners = corners.normalize();
                    corners.printCorners();
                    cornerList = corners.corners();
                } else {
                    ocrImage = ((BitmapProcessor) imageProcessor).toJpeg(bitmap, IDnowCustomerConfig.getInstance().getImageQuality());
                }
                sender.sendOcrRequest(currentState, ocrImage, cornerList, null, sender.getNextRequestID());
            } else {
                // The zero timestamp lets the first tracked frame send at once, and the timeout
                // starts counting from now.
                serviceStarted = true;
                lastOCRSentTimestamp = 0;
                resetTrackingTimeout();
            }
        }
    }

    public void onTrackingTimerFired() {
        // Runs on the Timer's thread and reports a failed tracking confirmation for the current
        // state.
        sender.sendTrackingConfirmationRequest(currentState, false, sender.getNextRequestID());
    }


    /**
     * Clears the armed flag and timestamp but leaves any pending timeout task scheduled.
     */
    public void reset() {
        synchronized (lock) {
            this.serviceStarted = false;
            this.lastOCRSentTimestamp = 0;
        }
    }

    public void resetTrackingTimeout() {
        // Cancelling first means at most one task scheduled by this method is pending at a time.
        cancelTrackingTimeout();
        trackingTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                onTrackingTimerFired();
            }
        };
        trackingTimeoutTimer.schedule(trackingTimeoutTask, TRACKING_TIMEOUT_MS);
    }

    public void stopServiceKeepTracking() {
        serviceStarted = false;
        if (trackingTimeoutTask != null) {
            trackingTimeoutTask.cancel();
            trackingTimeoutTask = null;
        }
        this.lastOCRSentTimestamp = 0;
    }
}
