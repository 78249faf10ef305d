/*
 * Sends camera frames of a tracked document to the backend for a security feature check and wraps
 * its reply. The constructor hooks a listener into the tracker; after onStart, each tracked frame
 * arriving at least 65 ms after the last dispatch goes to a Worker thread, which crops or keeps
 * the full frame and sends it. A countdown started by onStart is a fallback that sends a stored
 * image or the last stored frame if no Worker has sent one when it finishes. onResult ends the
 * step but leaves the tracker running, while stop also halts tracking.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapWrapper;
import de.valvidex.core.data.CameraFrame;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;
import de.valvidex.core.processing.IDnowOnTrackingListener;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.processing.IDnowTrackingResult;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.CancellableTimer;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.CountDownTimerFactory;
import de.valvidex.core.util.OcrTimer;
import de.valvidex.core.util.Quad;
import de.valvidex.core.util.Size2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Security Feature service implementation
 */
public class IDnowSecurityService implements IDnowService {

    /**
     * Minimum gap in milliseconds between two frames handed to Workers by the tracking listener; a
     * frame 40 ms after the last dispatch is skipped, one at 70 ms goes through.
     */
    private final int DELAY_SEND_FRAME = 65;
    /**
     * Read from the DataStore singleton once, when the class is loaded, and converted from seconds
     * to milliseconds; 10 s gives 10000 ms, used as both the fallback timer length and the limit
     * in isTimeOutReached.
     */
    private static final int ACTIVE_BACKEND_SECURITYFETURE_TIMEOUT = DataStore.getInstance().getTimeoutSeconds()*1000;

    private static String TAG = "IDnowSecurityService";
    private IDnowTrackerInterface tracker;
    private IDnowOnTrackingListener trackingListener;
    private MessageSender sender;

    private DataCenter dataCenter;
    private ImageProcessor imageProcessor;
    /**
     * Time of the last dispatch from the tracking listener and end point for getTimeElapsed; reset
     * to zero by onStart and stop, so the first tracked frame always passes the throttle.
     */
    private long lastSFSentTimestamp;
    private CancellableTimer countDownTimer;
    /**
     * Set once a Worker sends a frame; while false, the fallback timer sends its own frame when it
     * finishes.
     */
    private boolean isActiveTracking;
    private long firstSentTimestamp ;
    private final AtomicInteger imageCount = new AtomicInteger(0);
    private OcrTimer ocrTimer ;
    private DataStore storageManager;
    private CountDownTimerFactory countDownTimerFactory;
    /**
     * Checked by Workers before sending, so frames already handed off are dropped after stop;
     * cleared again at the end of onStart.
     */
    private final AtomicBoolean isServiceStopped = new AtomicBoolean(false);
    private final Object lock = new Object();
    private SessionState currentState ;

    private Boolean result;

    /**
     * Runs one countdown of the timeout length, with a tick interval equal to the duration and an
     * empty onTick. On finish it acts only if no Worker has sent, the service is started and the
     * socket is connected: with corners enabled it sends the stored image bytes for the current
     * state with the stored front corners and the current time as image id, otherwise it runs a
     * Worker on the last stored frame.
     */
    private void startTimerCheckImageAvailable() {
        countDownTimer = countDownTimerFactory.createCountDownTimer(ACTIVE_BACKEND_SECURITYFETURE_TIMEOUT,
                ACTIVE_BACKEND_SECURITYFETURE_TIMEOUT, new CountDownTimerFactory.CountDownListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                    @Override
                    public void onFinish() {
                        if (!isActiveTracking&&serviceStarted&&((WebSocketSender)sender).connected) {
                            if (ConfigManager.getInstance().isCornersEnabled()) {
                                sender.sendFrame(
                                        currentState,
                                        storageManager.getImageBytes(currentState, 30),
                                        storageManager.frontCorners != null ? storageManager.frontCorners.toCorners() :null,
                                        ((WebSocketSender) sender).getSequenceId(),
                                        System.currentTimeMillis()
                                );
                            } else {
                                new Thread(new Worker(storageManager.getLastFrame(), ((WebSocketSender)sender).getSequenceId(), storageManager.frontCorners)).start();
                            }
                        }
                    }
                }).start();
    }

    /**
     * The listener is registered before any start but ignores frames until onStart sets
     * serviceStarted; the OCR timer is started here, independent of onStart.
     */
    public IDnowSecurityService(DataCenter dataCenter, MessageSender sender, IDnowTrackerInterface tracker, ImageProcessor imageProcessor,CountDownTimerFactory factory)
    {
        this.dataCenter = dataCenter;
        this.sender = sender;
        this.imageProcessor = imageProcessor;
        this.tracker = tracker;
        initTrackingListener();
        this.tracker.addOnTrackingListener(trackingListener);
        this.ocrTimer = new OcrTimer();
        this.ocrTimer.init();
        this.ocrTimer.start();
        this.storageManager = DataStore.getInstance();
        this.countDownTimerFactory = factory;
    }

    private boolean serviceStarted = false;

    /**
     * Reads the field into a local because Workers call this from their own threads, so the null
     * check and cancel use the same timer.
     */
    private void cancelTimerCheckImageAvailable()
    {
        CancellableTimer timer = countDownTimer;
        if(timer != null) {
            timer.cancel();
            countDownTimer = null;
        }
    }

    // Start of Security Feature related methods
    @Override
    public void onStart(IDnowStartStateData startStateData) {
        synchronized (lock) {
            AnalyticsTracker.logMessage("Security Feature started*");
            AnalyticsTracker.startTimer("TS_Security feature step");
            // A repeated start runs a full stop first, cancelling the old timer and resetting the
            // tracker, before the new state is applied.
            if(serviceStarted) {
                stop();
            }
            lastSFSentTimestamp = 0;
            firstSentTimestamp = 0;
            this.isActiveTracking = false;
            currentState = startStateData.getState();
            serviceStarted = true;
            isFullFrame = ConfigManager.getInstance().isFullFrameMode();
            this.isLogSubmited = false;
            tracker.setCurrentState(currentState);
            startTimerCheckImageAvailable();
            this.imageCount.set(0);
            this.isServiceStopped.set(false);
        }
    }

    private boolean isLogSubmited;
    private void workerSubmitLog(){
        if(isLogSubmited) {
            return ;
        }
        isLogSubmited=true;
    }
    /**
     * Returns -1 until a Worker records the first send, otherwise milliseconds from that send to
     * the latest dispatch, e.g. first at 1000 and latest at 4500 gives 3500.
     */
    public int getTimeElapsed(){
        if(this.firstSentTimestamp==0) {
            return -1;
        } else {
            return (int)(this.lastSFSentTimestamp - this.firstSentTimestamp);
        }
    }
    public boolean isTimeOutReached(){
        long timeElapsed = this.getTimeElapsed();
        if(timeElapsed == -1){
            return false;
        } else if(timeElapsed >= ACTIVE_BACKEND_SECURITYFETURE_TIMEOUT){
            return true;
        }
        return false;
    }

    /**
     * Also resets the tracker to state NONE and stops tracking, which stopServiceKeepTracking
     * leaves alone.
     */
    public void stop() {
        synchronized (lock) {
            isServiceStopped.set(true);
            cancelTimerCheckImageAvailable();
            lastSFSentTimestamp = 0;
            firstSentTimestamp = 0;
            serviceStarted =false;
            tracker.setCurrentState(SessionState.NONE);
            tracker.stopTracking();
        }
    }

    /**
     * Leaves the tracker and isServiceStopped untouched, so tracking continues and a Worker
     * already running can still send; the listener ignores new frames once serviceStarted is
     * false.
     */
    public void stopServiceKeepTracking() {
        synchronized (lock) {
            cancelTimerCheckImageAvailable();
            lastSFSentTimestamp = 0;
            firstSentTimestamp = 0;
            serviceStarted =false;
        }
    }

    /**
     * Encodes one camera frame on its own thread and sends it, passing imageID as the last
     * argument of sendFrame.
     */
    public class Worker implements Runnable{
        private final Quad corners;
        private final long imageID ;
        private final CameraFrame imageBuffer;
        public Worker(CameraFrame imageBuffer, long imageID, Quad corners) {
            this.corners =corners;
            this.imageBuffer = imageBuffer;
            this.imageID = imageID;
        }
        /**
         * Sends the whole frame, compressed with quality 60, with null corners.
         */
        private void sendImageNullCorners() {
            if( isServiceStopped.get()) {
                return ;
            }
            BitmapWrapper bitmap_full = imageProcessor.toBitmap(imageBuffer.data, imageBuffer.width, imageBuffer.height);
            byte[] image = imageProcessor.compress(bitmap_full, 60);
            sender.sendFrame(
                    currentState,
                    image,
                    null,
                    ((WebSocketSender)sender).getSequenceId(),
                    imageID
            );
        }
        /**
         * The crop always covers the corners' bounding box; in full-frame mode the uncropped image
         * is sent with the corners, otherwise the crop is sent with the copied corners.
         */
        private void sendSecurityFeautureRequestWithCorners() {
            if( isServiceStopped.get()) {
                return ;
            }
            Quad corner_copy = corners.copy();

            BitmapWrapper  bitmap_full = imageProcessor.toBitmap(imageBuffer.data, imageBuffer.width, imageBuffer.height);
            BitmapWrapper  bitmap_crop = imageProcessor.crop(bitmap_full, corners.getLeft(), corners.getTop(), corners.getWidth(), corners.getHeight());
            if(isFullFrame) {
                byte[] image_full = imageProcessor.compress(bitmap_full, 60);
                sender.sendFrame(
                        currentState,
                        image_full,
                        corners.toCorners(),
                        ((WebSocketSender)sender).getSequenceId(),
                        imageID
                );
            } else {
                byte[] image = imageProcessor.compress(bitmap_crop, 60);
                sender.sendFrame(
                        currentState,
                        image,
                        corner_copy.toCorners(),
                        ((WebSocketSender)sender).getSequenceId(),
                        imageID
                );
            }
        }
        @Override
        public void run() {
            if (imageBuffer == null) {
                return;
            }
            if( isServiceStopped.get()) {
                return ;
            }
            // In full-frame mode each frame is sent, with or without corners; the first send
            // records firstSentTimestamp and each send cancels the fallback timer.
            if (isFullFrame) {
                if(imageCount.get()==0) {
                    firstSentTimestamp =System.currentTimeMillis();
                }
                imageCount.incrementAndGet();
                isActiveTracking = true;
                cancelTimerCheckImageAvailable();
                if (corners != null) {
                    sendSecurityFeautureRequestWithCorners();
                } else {
                    sendImageNullCorners();
                }
            } else {
                // Outside full-frame mode a frame is sent only when corners exist and isWithin
                // returns true for the frame bounds; frames without corners are dropped.
                if (corners != null && corners.isWithin(0, 0, imageBuffer.width, imageBuffer.height)) {
                    if(imageCount.get()==0) {
                        firstSentTimestamp =System.currentTimeMillis();
                    }
                    imageCount.incrementAndGet();
                    isActiveTracking = true;
                    cancelTimerCheckImageAvailable();
                    sendSecurityFeautureRequestWithCorners();
                }
            }
        }
    }

    private boolean isFullFrame;

    private void initTrackingListener() {
        this.trackingListener = new IDnowOnTrackingListener() {
            @Override
            public void onResult(CameraFrame imageBuffer, IDnowTrackingResult trackingResult) {
                // Acts only while started and connected, and only when at least DELAY_SEND_FRAME
                // ms passed since the last dispatch.
                if(serviceStarted&&((WebSocketSender)sender).connected && System.currentTimeMillis() - lastSFSentTimestamp >= DELAY_SEND_FRAME) {
                    Quad bufferCorners = null;
                    if (trackingResult != null) {
                        if (trackingResult.successful()) {
                            Size2 size2 = Size2.of(tracker.getTargetWidth(), tracker.getTargetHeight());
                            // Maps the target area into frame coordinates through the homography
                            Size2 scaledCorners = trackingResult.getHomography().scale(size2).normalize();
                            bufferCorners = new Quad(scaledCorners);
                        }
                    }
                    try {
                        // The timestamp is taken once the thread is started, so the throttle
                        // measures from dispatch rather than from the actual send.
                        new Thread(new Worker(imageBuffer, imageBuffer.imageId, bufferCorners)).start();
                        lastSFSentTimestamp = System.currentTimeMillis();
                        workerSubmitLog();
                    }catch (Exception e ) {
                        e.getMessage();
                    }
                }
            }
        };
    }

    @Override
    public IDnowResponseWrapper onResult(WebSocketResponse response) {
        AnalyticsTracker.logMessage("Security Feature finished*");
        AnalyticsTracker.stopTimer("TS_Security feature step");
        stopServiceKeepTracking();

        IDnowResponseWrapper responseWrapper =
                new IDnowResponseWrapper<>(currentState, response);
        result = ((SecurityFeatureResponse) responseWrapper.getResponse()).getData().getSecurity();

        return responseWrapper;
    }
}
