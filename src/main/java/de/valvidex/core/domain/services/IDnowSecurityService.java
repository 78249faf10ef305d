/*
 * Streams camera frames to the server for the security-feature check. A tracking listener,
 * registered in the constructor, gives each frame that arrives at least 65 ms after the last
 * dispatch its own Worker thread, but only while the step is started and the socket is open. The
 * Worker decodes the frame, encodes a JPEG and sends it with corners projected from the tracker's
 * homography. onStart resets the counters under a lock and starts a countdown over the server
 * timeout: its ticks may allow one frame without corners, and its finish sends a stored front
 * image if no frame was sent. onResult and the stop methods cancel that timer and end dispatching.
 */
package de.valvidex.core.domain.services;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowCorners;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.data.model.IDnowVectorList3f;
import de.valvidex.core.domain.IDnowService;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataCenter;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;
import de.valvidex.core.util.processing.IDnowOnTrackingListener;
import de.valvidex.core.util.processing.IDnowTrackerInterface;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.idnow.support.BitmapProcessor;
import app.idnow.support.CountdownTimerHolder;
import app.idnow.support.InsightsTracker;
import app.idnow.support.Marker;
import app.idnow.support.RenderListener;
import app.idnow.support.TimerHandle;
import app.idnow.support.TimerListener;

public class IDnowSecurityService implements IDnowService {
    /**
     * Minimum gap in ms between two frame dispatches, checked against lastSFSentTimestamp in the
     * tracking listener.
     */
    private final int DELAY_SEND_FRAME = 65;
    /**
     * The stored timeout (the server's, from the instruction step), read at each start and
     * converted from seconds to milliseconds.
     */
    private int ACTIVE_BACKEND_SECURITYFETURE_TIMEOUT;

    private static String TAG = "IDnowSecurityService";

    @NonNull
    private IDnowSenderInterface mSender;
    @NonNull
    private IDnowTrackerInterface mTracker;
    @NonNull
    private IDnowDataCenter mDataCenter;
    private IDnowOnTrackingListener mTrackingListener;
    private boolean bypassCornerChecks = false;
    /**
     * Set when a Worker is dispatched, not when it sends; getTimeElapsed measures from
     * firstSentTimestamp up to this value.
     */
    private long lastSFSentTimestamp;
    /**
     * Set by the first frame that goes through onFrameSent and stays 0 until then, which
     * getTimeElapsed reports as -1.
     */
    private long firstSentTimestamp;
    /**
     * Atomic because each Worker runs on its own thread and increments it, while the timer
     * callbacks and onStart read or reset it.
     */
    private final AtomicInteger imageCount = new AtomicInteger(0);
    private boolean isActiveTracking = false;
    /**
     * Checked by Worker threads, so frames already dispatched are dropped after stop();
     * stopServiceKeepTracking leaves this flag unset.
     */
    private final AtomicBoolean isServiceStopped = new AtomicBoolean(false);
    private boolean isFullFrame = false;

    private SessionState currentState;
    private boolean isLogSubmited;
    private final Object lock = new Object();
    private Boolean result;
    private TimerHandle countDownTimer;
    @NonNull
    private RenderListener imageProcessor;
    private IDnowDataStorageManager storageManager;
    private Marker countDownTimerFactory;

    private boolean serviceStarted = false;

    public IDnowSecurityService(@NonNull IDnowDataCenter mDataCenter, @NonNull IDnowSenderInterface mSender, @NonNull IDnowTrackerInterface mTracker, @NonNull RenderListener mImageProcessor, @NonNull Marker countDownTimerFactory) {
        this.mDataCenter = mDataCenter;
        this.mSender = mSender;
        this.imageProcessor = mImageProcessor;
        this.mTracker = mTracker;
        // Must run before addOnTrackingListener, which would otherwise be handed a null listener.
        initTrackingListener();
        mTracker.addOnTrackingListener(mTrackingListener);
        long lastFrameTime = System.currentTimeMillis();
        storageManager = IDnowDataStorageManager.getInstance();
        this.countDownTimerFactory = countDownTimerFactory;
    }

    /**
     * Cancels the Android timer in the handle and clears the field, so a second call, such as stop
     * after onResult, does nothing. The cast holds because startTimerCheckImageAvailable is the
     * only place that stores a handle.
     */
    private void cancelTimerCheckImageAvailable() {
        TimerHandle handle = countDownTimer;
        if (handle != null) {
            CountDownTimer timer = ((CountdownTimerHolder) handle).timer;
            if (timer != null) {
                timer.cancel();
            }
            countDownTimer = null;
        }
    }

    /**
     * Handles one frame on its own thread. It decodes the YUV buffer and then sends it whole in
     * full-frame mode, sends it when its corners fit the frame, or sends one frame without corners
     * once bypassCornerChecks is set.
     */
    public class Worker implements Runnable {

        private final IDnowCorners corners;
        private final IDnowImageBuffer imageBuffer;
        private final long imageID;

        public Worker(IDnowImageBuffer imageBuffer, long imageID, IDnowCorners corners) {
            this.corners = corners;
            this.imageBuffer = imageBuffer;
            this.imageID = imageID;
        }

        /**
         * Books a frame as sent. The first frame fixes firstSentTimestamp, each frame bumps
         * imageCount, and the timer is cancelled so its finish fallback no longer runs.
         */
        private void onFrameSent() {
            if (imageCount.get() == 0) {
                firstSentTimestamp = System.currentTimeMillis();
            }

            imageCount.incrementAndGet();
            isActiveTracking = true;
            cancelTimerCheckImageAvailable();
        }

        @Override
        public void run() {
            boolean isImageNull = imageBuffer == null;
            if (!isImageNull && !isServiceStopped.get()) {
                BitmapProcessor bitmapProcessor = (BitmapProcessor) imageProcessor;

                byte[] bytes = imageBuffer.bytes();

                IDnowBitmap mBitmap = bitmapProcessor.decodeYuv(bytes, imageBuffer.getWidth(), imageBuffer.getHeight());

                if (mBitmap.getBitmap() == null) {
                    return;
                }

                // Corners count only when tracking produced them and exceedsRect is false for the
                // buffer's full width and height.
                boolean hasValidCorners = corners != null && !corners.exceedsRect(0, 0, imageBuffer.getWidth(), imageBuffer.getHeight());

                if (isFullFrame) {
                    onFrameSent();

                    byte[] bytes1 = bitmapProcessor.toJpeg(mBitmap, 60);
                    mSender.sendSecurityFeatureRequest(currentState, bytes1, (hasValidCorners) ? corners.corners() : null, mSender.getNextRequestID(), imageID);
                    return;
                }

                if (hasValidCorners) {
                    // Crops to the corners' bounding box; the frame is dropped when this yields no
                    // bitmap.
                    IDnowBitmap subBitmap = bitmapProcessor.crop(mBitmap, corners.smallestX(), corners.smallestY(), corners.maxWidth(), corners.maxHeight());
                    if (subBitmap == null || subBitmap.getBitmap() == null) {
                        return;
                    }

                    onFrameSent();
                    byte[] bytes2 = bitmapProcessor.toJpeg(mBitmap, 60);
                    mSender.sendSecurityFeatureRequest(currentState, bytes2, corners.normalize().corners(), mSender.getNextRequestID(), imageID);
                    return;
                }

                // Fallback for frames without valid corners: at most one is sent while imageCount
                // is 0. It bumps imageCount without onFrameSent, so it neither sets
                // firstSentTimestamp nor cancels the timer.
                if (bypassCornerChecks && (imageCount.get() < 1)) {
                    imageCount.incrementAndGet();
                    byte[] bytes2 = bitmapProcessor.toJpeg(mBitmap, 60);
                    mSender.sendSecurityFeatureRequest(currentState, bytes2, null, mSender.getNextRequestID(), imageID);
                } else {
                    InsightsTracker.recordEvent2("SF error: No image available");
                }
            } else {
                InsightsTracker.recordEvent2("SF error: isImageNull = " + !isImageNull + " isServiceStopped = " + isServiceStopped);
            }
        }
    }

    /**
     * The listener is built once per service, so the two log-once flags below hold for the whole
     * service lifetime, not per step.
     */
    private void initTrackingListener() {
        final AtomicBoolean startErrorLogged = new AtomicBoolean(false);
        final AtomicBoolean exceptionLogged = new AtomicBoolean(false);

        mTrackingListener = (imageBuffer, iDnowTrackingResult) -> {
            boolean isServiceStarted = serviceStarted;
            // Throttle example: with DELAY_SEND_FRAME at 65, a frame 40 ms after the last dispatch
            // is skipped and one 70 ms after goes to a Worker. Skipped frames fall through to the
            // start-error log below.
            if (isServiceStarted && mSender.isOpen() && (System.currentTimeMillis() - lastSFSentTimestamp) >= DELAY_SEND_FRAME) {
                boolean arePhoneSizesOverOther = iDnowTrackingResult != null && iDnowTrackingResult.successful();

                IDnowCorners corners = null;
                if (arePhoneSizesOverOther) {
                    IDnowVectorList3f phoneSizes = IDnowVectorList3f.createRectangle(mTracker.getTargetWidth(), mTracker.getTargetHeight());
                    IDnowVectorList3f cornersVector = iDnowTrackingResult.getHomography().mul(phoneSizes).dividedByZero();
                    corners = new IDnowCorners(cornersVector);
                }

                try {
                    // One new thread is started per frame. The timestamp is updated only after the
                    // start succeeds, so a failed start does not hold back the next frame.
                    new Thread(new Worker(imageBuffer, imageBuffer.getId(), corners)).start();

                    lastSFSentTimestamp = System.currentTimeMillis();
                    workerSubmitLog();
                } catch (Exception e) {
                    String exceptionMsg = e.getMessage();
                    if (!exceptionLogged.get()) {
                        exceptionLogged.set(true);

                        InsightsTracker.recordEvent2(
                                "SF error: cornersSuccess = " + arePhoneSizesOverOther + " exception = " + exceptionMsg);
                    }
                }
                return;
            }

            if (!startErrorLogged.get()) {
                startErrorLogged.set(true);

                InsightsTracker.recordEvent2(
                        "SF error: isServiceStarted = " + serviceStarted + " WS open = " + mSender.isOpen());
            }
        };
    }

    /**
     * Starts a countdown over the server timeout with 1000 ms ticks. bypassCornerChecks is reset
     * first so a value from an earlier step does not carry over.
     */
    private void startTimerCheckImageAvailable() {
        bypassCornerChecks = false;
        TimerListener iDnowOnTimerListener = new TimerListener() {
            @Override
            public void onFinish() {
                // Fallback for when no frame was sent during the whole timeout while the step is
                // still running and the socket is open.
                if (!isActiveTracking && serviceStarted && mSender.isOpen()) {
                    if (IDnowCustomerConfig.getInstance().isManualOCR()) {
                        byte[] imageFront = storageManager.getManualCaptureImageBytes(currentState, 30);
                        mSender.sendSecurityFeatureRequest(currentState,
                                                           imageFront, storageManager.getCorners(storageManager.getCornersFront()), mSender.getNextRequestID(), System.currentTimeMillis());
                    } else {
                        // The stored front image and its corners go through the same Worker checks
                        // as live frames, with a fresh request ID as the image ID.
                        new Thread(new Worker(storageManager.getImageFront(), mSender.getNextRequestID(), storageManager.getCornersFront())).start();
                    }
                }
            }

            // After 5 s without any sent frame, allow one frame without corner checks
            @Override
            public void onTick(long timeElapsed) {
                long timeSinceStart = ACTIVE_BACKEND_SECURITYFETURE_TIMEOUT - timeElapsed;
                // Example: with a 20000 ms timeout, a tick value of 14000 gives 6000 > 5000, so
                // bypass turns on if nothing is counted and full-frame mode is off. One counted
                // frame turns it off again on the next tick.
                bypassCornerChecks = !isFullFrame && imageCount.get() == 0 && timeSinceStart > 5000;
            }
        };
        CountdownTimerHolder constantCountdownTimer = new CountdownTimerHolder(ACTIVE_BACKEND_SECURITYFETURE_TIMEOUT, 1000, iDnowOnTimerListener);

        // The holder may carry no timer; then nothing starts, but the handle is still stored and
        // later cancelled safely.
        if (constantCountdownTimer.timer != null) {
            constantCountdownTimer.timer.start();
        }
        countDownTimer = constantCountdownTimer;
    }

    private void workerSubmitLog() {
        if (!isLogSubmited) {
            isLogSubmited = true;
        }
    }

    /**
     * Milliseconds from the first sent frame to the latest dispatch, or -1 before any frame went
     * through onFrameSent; the long difference is cast to int.
     */
    public int getTimeElapsed() {
        if (firstSentTimestamp == 0) {
            return -1;
        }

        return (int) (lastSFSentTimestamp - firstSentTimestamp);
    }

    /**
     * Example: with a 20000 ms timeout, a first frame at 1000 and a latest dispatch at 21000 give
     * 20000, so it records the frame count and returns true. A value of -1 always gives false.
     */
    public boolean isTimeOutReached() {
        final long timeElapsed = getTimeElapsed();
        if (timeElapsed != -1 && timeElapsed >= ACTIVE_BACKEND_SECURITYFETURE_TIMEOUT) {
            InsightsTracker.recordEvent2("SF ended with totalFramesSent = " + imageCount.get() + " in " + timeElapsed + " milliseconds");

            int totalSent = imageCount.get();

            return true;
        }

        return false;
    }


    @Override
    public IDnowResponseWrapper onResult(WebSocketResponse response) {
        InsightsTracker.recordEvent2("Security Feature finished*");
        InsightsTracker.endEvent("TS_Security feature step");

        // Stops dispatching and the timer but leaves the tracker running, unlike stop().
        stopServiceKeepTracking();
        IDnowResponseWrapper responseWrapper = new IDnowResponseWrapper(currentState, response);
        result = ((SecurityFeatureResponse) responseWrapper.getResponse()).getData().getSecurity();

        return responseWrapper;
    }

    @Override
    public void onStart(IDnowStartStateData startData) {
        synchronized (lock) {
            InsightsTracker.recordEvent2("Security Feature started*");
            InsightsTracker.startEvent("TS_Security feature step");

            // A second onStart without a stop in between fully stops the previous run, including
            // tracking.
            if (serviceStarted) {
                stop();
            }

            lastSFSentTimestamp = firstSentTimestamp = 0L;
            isActiveTracking = false;
            currentState = startData.getState();
            serviceStarted = true;
            isFullFrame = IDnowCustomerConfig.getInstance().isFullFrameForSecurityFeature();
            isLogSubmited = false;
            mTracker.setCurrentState(currentState);
            // Converts the stored timeout from seconds to ms, so 20 becomes 20000. It must be set
            // before the timer below is built from it.
            ACTIVE_BACKEND_SECURITYFETURE_TIMEOUT = storageManager.getSecurityFeatureTimeout() * 1000;
            startTimerCheckImageAvailable();
            imageCount.set(0);
            isServiceStopped.set(false);
        }
    }

    /**
     * Full stop: sets the stopped flag so pending Workers drop their frames, cancels the timer,
     * sets the tracker state to NONE and stops tracking.
     */
    public void stop() {
        synchronized (lock) {
            isServiceStopped.set(true);
            cancelTimerCheckImageAvailable();
            lastSFSentTimestamp = firstSentTimestamp = 0L;

            serviceStarted = false;
            mTracker.setCurrentState(SessionState.NONE);
            mTracker.stopTracking();
        }
    }

    /**
     * Ends dispatching and cancels the timer but leaves the tracker and the stopped flag
     * untouched, so Workers already started may still send.
     */
    public void stopServiceKeepTracking() {
        synchronized (lock) {
            cancelTimerCheckImageAvailable();
            lastSFSentTimestamp = firstSentTimestamp = 0L;
            serviceStarted = false;
        }
    }
}
