/*
 * Sends document images to the server for OCR in one of two modes, chosen in onStart by
 * ConfigManager. With OCR enabled, it crops the frame stored in DataStore for the current state
 * and sends it once. Otherwise it sets serviceStarted, and the listener registered on the tracker
 * sends at most one request per SEND_INTERVAL_MS from live frames, using the quad taken from the
 * tracking result. A Timer sends a rejected tracking confirmation when no successful tracking
 * result arrives within TRACKING_TIMEOUT_MS. onResult stops the sending but leaves the listener on
 * the tracker.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapWrapper;
import de.valvidex.core.data.CameraFrame;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.data.ImageProcessorImpl;
import de.valvidex.core.data.OcrResultData;
import de.valvidex.core.data.ScanSide;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;
import de.valvidex.core.processing.IDnowOnTrackingListener;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.Projection;
import de.valvidex.core.util.Quad;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class IDnowOcrService implements IDnowService {
    private static String TAG = "IDNOW_OCR_SERVICE";
    /**
     * onStart and reset hold this lock while they change the service's state.
     */
    private final Object lock = new Object();
    private SessionState currentState;
    private MessageSender sender;
    private DataCenter dataCenter;
    private IDnowTrackerInterface tracker;
    private ImageProcessor imageProcessor;
    private IDnowOnTrackingListener trackingListener;

    /**
     * One Timer thread runs every timeout task, so onTrackingTimerFired runs on that thread and
     * not on the caller's.
     */
    private Timer trackingTimeoutTimer = new Timer();
    /**
     * The pending timeout task, or null when none is scheduled.
     */
    public TimerTask trackingTimeoutTask;
    /**
     * Delay in milliseconds before the timeout task calls onTrackingTimerFired.
     */
    public static int TRACKING_TIMEOUT_MS = 5000;

    /**
     * Gates both the listener's OCR sends and its frame release; it is set only in the branch of
     * onStart where OCR is disabled.
     */
    private boolean serviceStarted = false;
    private OcrResultData ocrResult;
    /**
     * Time of the last OCR send in epoch milliseconds; 0 makes the next throttle check pass at
     * once.
     */
    private long lastOCRSentTimestamp;
    /**
     * Minimum gap in milliseconds between two OCR sends from the tracking listener.
     */
    public static int SEND_INTERVAL_MS = 1000;

    public IDnowOcrService(DataCenter dataCenter, MessageSender sender, ImageProcessor imageProcessor, IDnowTrackerInterface tracker, int trackingTimeout) {
        this.dataCenter = dataCenter;
        this.sender = sender;
        this.tracker = tracker;
        this.imageProcessor = imageProcessor;

        // The listener has to be built first; otherwise a null listener would be registered.
        initTrackingListener();
        this.tracker.addOnTrackingListener(trackingListener);
    }

    /**
     * Cancels and forgets the pending timeout task, and does nothing when none is pending.
     */
    private void cancelTrackingTimeout() {
        if (trackingTimeoutTask != null) {
            trackingTimeoutTask.cancel();
            trackingTimeoutTask = null;
        }
    }

    /**
     * Sends one OCR request for a tracked frame. A null quad sends the whole frame. A quad
     * within the frame is cropped. A quad outside the frame sends nothing and only clears the
     * throttle so the next frame is tried at once.
     */
    private void sendOcrRequest(CameraFrame frame, Quad quad) {
        if (frame == null) {
            return;
        }
        BitmapWrapper bitmap = null;
        BitmapWrapper outputBitmap = null;
        Quad extractedQuad = null;
        byte[] jpegData = null;
        int frameWidth = frame.width;
        int frameHeight = frame.height;
        // The calls below cast imageProcessor to ImageProcessorImpl, so any other ImageProcessor
        // would throw a ClassCastException here.
        bitmap = ((ImageProcessorImpl) imageProcessor).wrap(frame.data, frameWidth, frameHeight);
        
        if (quad == null) { // We don't have a quad yet so send the full image
            jpegData = ((ImageProcessorImpl) imageProcessor).encodeJpeg(bitmap, ConfigManager.getInstance().getJpegQuality());
        } else if (quad.isWithin(0, 0, frameWidth, frameHeight)) {
            // quad is already in the bitmap coordinate
            outputBitmap = ((ImageProcessorImpl) this.imageProcessor).crop(bitmap, quad.getX(), quad.getY(), quad.getWidth(), quad.getHeight());
            jpegData = ((ImageProcessorImpl) imageProcessor).encodeJpeg(outputBitmap, ConfigManager.getInstance().getJpegQuality());
            // The quad's coordinates are already in frame pixels; the copy is normalized and used
            // only for the corners sent with the crop.
            extractedQuad = quad.copy();
            extractedQuad.normalize();
        } else {
            // Sends nothing, but zeroing the timestamp lets the very next tracked frame pass the
            // interval check.
            lastOCRSentTimestamp = 0;
        }

        if (jpegData != null) {
            ScanSide side = null;
            // Only FRONT_OCR and BACK_OCR select a side. In any other state nothing is sent and
            // the timestamp stays as it was.
            if (currentState != null && currentState == SessionState.FRONT_OCR) {
                side = dataCenter.frontOcr;
            } else if (currentState != null && currentState == SessionState.BACK_OCR) {
                side = dataCenter.backOcr;
            }

            if (side != null) {
                Corners corners = extractedQuad != null ? extractedQuad.toCorners() : null;
                // The side's stored classification results go with the request, so the server
                // receives them with the image.
                List<ClassificationResult> classifications = side.result.classifications;
                WebSocketSender webSocketSender = (WebSocketSender) sender;
                webSocketSender.send(RequestFactory.createOcrRequest(webSocketSender.nextRequestId(), jpegData, webSocketSender.sessionToken, currentState, corners, classifications, "de"), currentState);
                // The timestamp is updated only after an actual send, so skipped frames do not
                // delay the next attempt.
                lastOCRSentTimestamp = System.currentTimeMillis();
            }
        }
    }

    @Override
    public IDnowResponseWrapper onResult(WebSocketResponse data) {
        String event = "";
        if (currentState != null) {
            switch(currentState) {
                case FRONT_OCR:
                    event = "Front OCR finished*";
                    break;
                case BACK_OCR:
                    event = "Back OCR finished*";
                    break;
            }
        }
        AnalyticsTracker.track(event);

        // Cancels the timeout and stops further sends, but the listener stays on the tracker, so
        // tracking continues.
        stopServiceKeepTracking();

        // Assumes the response carries OCR data; any other data type fails this cast.
        OcrResponse.Data ocrResponseData = (OcrResponse.Data) data.getData();
        List<OcrResult> results = ocrResponseData.getOcrResults();
        boolean ocrSuccess = ocrResponseData.isOcrSuccess();
        // ocrResult starts as an empty list and is replaced only when the server reports success
        // with a non-empty list. For example, ocrSuccess false leaves the list empty.
        ocrResult = new OcrResultData();
        ocrResult.results = new ArrayList<>();

        String.format("Ocr Success ? %B", ocrSuccess);
        if (ocrSuccess && results != null) {
            if (!results.isEmpty()) {
                ocrResult = new OcrResultData();
                ocrResult.results = results;

                for (int i = 0; i < ocrResult.results.size(); i += 1) {
                    OcrResult o = ocrResult.results.get(i);
                    o.getFieldType();
                    o.getPlainText();
                }
            }
        }
        // The parsed results stay in the ocrResult field; the caller gets the state and the raw
        // response.
        return new IDnowResponseWrapper(currentState,data);
    }

    @Override
    public void onStart(IDnowStartStateData stateData) {
        synchronized (lock) {
            currentState=stateData.getState();
            String event = "";
            if (currentState != null) {
                switch(currentState) {
                    case FRONT_OCR:
                        event = "Front OCR started*";
                        break;
                    case BACK_OCR:
                        event = "Back OCR started*";
                        break;
                }
            }
            AnalyticsTracker.track(event);
            // With OCR enabled, one request is sent from the stored frame. Otherwise the
            // tracking-driven mode is started below.
            if (ConfigManager.getInstance().isOcrEnabled()){
                BitmapWrapper bitmap = null;
                BitmapWrapper outputBitmap = null;
                Quad extractedQuad = null;
                byte[] jpegData = null;
                // A frame must be stored for this state, since its width and height are read
                // without a null check.
                CameraFrame frame = DataStore.getInstance().getFrame(currentState);
                int frameWidth = frame.width;
                int frameHeight = frame.height;
                bitmap = ((ImageProcessorImpl) imageProcessor).wrap(frame.data, frameWidth, frameHeight);

                DataStore dataStore = DataStore.getInstance();
                Quad quad;
                // Picks the quad by state: FRONT_OCR or FRONT_DOCUMENT_IMAGE_CAPTURE use
                // frontQuad, every other non-null state uses backQuad, and a null state uses none.
                // For example, BACK_OCR crops with backQuad.
                if (currentState == null) {
                    quad = null;
                } else if (currentState != SessionState.FRONT_OCR
                        && currentState != SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE) {
                    quad = dataStore.backQuad;
                } else {
                    quad = dataStore.frontQuad;
                }

                if (quad != null) {
                    // quad is already in the bitmap coordinate
                    outputBitmap = ((ImageProcessorImpl) this.imageProcessor).crop(bitmap, quad.getX(), quad.getY(), quad.getWidth(), quad.getHeight());
                    jpegData = ((ImageProcessorImpl) imageProcessor).encodeJpeg(outputBitmap, ConfigManager.getInstance().getJpegQuality());
                    extractedQuad = quad.copy();
                    extractedQuad.normalize();
                } else { // No quad stored for this side, so send the full image
                    jpegData = ((ImageProcessorImpl) imageProcessor).encodeJpeg(bitmap, ConfigManager.getInstance().getJpegQuality());
                }

                Corners corners = extractedQuad != null ? extractedQuad.toCorners() : null;
                WebSocketSender webSocketSender = (WebSocketSender) sender;
                // Unlike the tracking path, this request carries no classification results.
                webSocketSender.send(
                        RequestFactory.createOcrRequest(
                            webSocketSender.nextRequestId(),
                            jpegData,
                            webSocketSender.sessionToken,
                            currentState,
                            corners,
                            null,
                            "de"
                        ),
                        currentState
                );

            }
            else {
                // Turns on the listener's sends; the zero timestamp lets the first tracked frame
                // send at once, and the timeout is armed.
                serviceStarted = true;
                lastOCRSentTimestamp = 0;
                resetTrackingTimeout();
            }
        }
    }

    /**
     * Runs on the Timer thread after TRACKING_TIMEOUT_MS and sends a tracking confirmation for the
     * current state with accepted set to false.
     */
    public void onTrackingTimerFired() {
        WebSocketSender webSocketSender = (WebSocketSender) sender;
        webSocketSender.send(RequestFactory.createTrackingConfirmationRequest(webSocketSender.nextRequestId(), webSocketSender.sessionToken, currentState, /* accepted = */ false), currentState);
    }

    /**
     * Turns off the listener's sends and clears the throttle, both under the lock.
     */
    public void reset() {
        synchronized (lock) {
            serviceStarted = false;
            lastOCRSentTimestamp = 0;
        }
    }

    /**
     * The old task is cancelled before a new one is made, so the field holds at most one pending
     * task. A new TimerTask is created each time because a TimerTask can be scheduled only once.
     */
    public void resetTrackingTimeout() {
        cancelTrackingTimeout();
        trackingTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                onTrackingTimerFired();
            }
        };
        trackingTimeoutTimer.schedule(trackingTimeoutTask, TRACKING_TIMEOUT_MS);
    }

    /**
     * Unlike reset, this also cancels the pending timeout. The listener remains registered on the
     * tracker.
     */
    public void stopServiceKeepTracking() {
        serviceStarted = false;
        if (trackingTimeoutTask != null) {
            trackingTimeoutTask.cancel();
            trackingTimeoutTask = null;
        }
        lastOCRSentTimestamp = 0;
    }

    private void initTrackingListener() {
        trackingListener = (frame, trackingResult) -> {

            // Sends only when the interval has passed, the service is started and the socket is
            // ready. For example, with a last send at 10000 ms, a frame at 10600 ms is skipped
            // (600 < 1000) and one at 11000 ms passes.
            if(System.currentTimeMillis() - lastOCRSentTimestamp >= SEND_INTERVAL_MS && serviceStarted==true && ((WebSocketSender)sender).ready) {

                Quad quad = null;

                if (trackingResult != null && trackingResult.successful()) {
                    // The inverted, scaled homography gives a quad in frame coordinates, and
                    // sendOcrRequest checks that quad against the frame bounds.
                    Projection size = Projection.of(tracker.getTargetWidth(), tracker.getTargetHeight());
                    // homography transform the frame to the preview.
                    Projection previewToFrame = trackingResult.getHomography().scale(size).invert();
                    quad = new Quad(previewToFrame);
                }
                sendOcrRequest(frame, quad);
            }

            if (serviceStarted == true) { // for OCR service
                // A null or successful result releases the frame and cancels the timeout. A failed
                // result keeps the timeout running, so it can fire.
                if (trackingResult == null || trackingResult.successful()) {
                    dataCenter.releaseFrame(frame.frameId);
                    cancelTrackingTimeout();
                }
            }
        };
    }
}
