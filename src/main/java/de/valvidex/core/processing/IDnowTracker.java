/*
 * Tracks a document across camera frames by passing frame bytes to a native tracker and publishing
 * each result to registered listeners. The constructor creates the native handle; setTarget gives
 * it a frame and a quad and, if accepted, turns tracking on. Depending on the state set through
 * setCurrentState, frames come either from dataCenterNotify, which pulls them from the DataCenter,
 * or from onSecurityFrameAvailable in FRONT_SECURITY_FEATURE. lock guards native calls, busy and
 * the tracking flag; lockListeners guards the listener list.
 */
package de.valvidex.core.processing;

import androidx.annotation.Keep;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DataCenterListener;
import de.valvidex.core.data.CameraFrame;
import de.valvidex.core.data.FrameDataListener;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.Quad;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for tracking a document inside a camera preview frame.
 *
 */
public class IDnowTracker implements Runnable, IDnowTrackerInterface, FrameDataListener, DataCenterListener {

    private final static String TAG = "IDnowTracker";
    private static final int CV_8U = 0;
    private final List<IDnowOnTrackingListener> listeners;
    private int targetWidth;
    private int targetHeight;
    private boolean tracking = false;
    private boolean busy = false;
    private final Object lock;
    private final Object lockListeners;
    private SessionState currentState;
    /**
     * Native tracker handle from newTracker; it stays 0 if the native library failed to load, and
     * is passed to every later native call.
     */
    private long handle;
    private DataCenter mDataCenter;
    /**
     * Id of the frame most recently handed to tracking; tryTrack releases the frame with this id
     * once tracking finishes.
     */
    private long mCurrentImageId;

    public IDnowTracker(DataCenter dataCenter) {
        mDataCenter = dataCenter;
        listeners = new ArrayList<>();
        lock = new Object();
        lockListeners = new Object();
        // A missing native library is logged rather than thrown, so the object is still built and
        // the app carries on without native tracking.
        try {
            this.handle = newTracker();
        } catch (UnsatisfiedLinkError e) {
            AnalyticsTracker.log("IDnowTracker - tracking SO library file not found - continue without tracking");
        }

    }

    /**
     * Registers a tracking listener.
     */
    @Override
    public void addOnTrackingListener(IDnowOnTrackingListener listener) {
        synchronized (lockListeners) {
            if (listeners != null) {
                // Duplicates are not filtered here, so a listener added twice is called twice per
                // frame.
                listeners.add(listener);
            }
        }
    }

    /**
     * Releases event listeners.
     */
    @Override
    public void releaseListener() {
        synchronized (lockListeners) {
            listeners.clear();
        }
    }

    /**
     * Wakes up all threads waiting on the lock.
     */
    @Override
    public void releaseLockedThread() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Set tracking state to false.
     */
    @Override
    public void stopTracking() {
         synchronized (lock) {
            tracking = false;
        }

    }

    /**
     * Tracks correctToneFrame but reports frame to listeners. A caller that finds busy already set
     * returns at once without tracking, releasing or notifying.
     */
    private void tryTrack(final CameraFrame frame, final CameraFrame correctToneFrame) {
        boolean execute = false;

        synchronized (lock) {
            if (!busy) {
                busy = true;
                execute = true;
            }
        }

        if (execute) {
            IDnowTrackingResult res = null;
            // The native call runs while holding lock, so isTracking, stopTracking and setTarget
            // block until it returns.
            synchronized (lock) {
                try {
                    // do the tracking on the correct tone frame
                    res = track(correctToneFrame);
                } catch (UnsatisfiedLinkError e) {
                    AnalyticsTracker.log("IDnowTracker - tracking SO library file not found - continue without tracking");
                }
                // Cleared even when the native library is missing; in that case res stays null and
                // listeners still receive a null result.
                busy = false;
            }

            synchronized (lockListeners) {
                // The tracked frame is released before listeners run, whether or not tracking
                // succeeded.
                mDataCenter.releaseFrame(mCurrentImageId);
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onTracking(frame, res);
                    }
                }
            }
        }
    }

    private IDnowTrackingResult track(CameraFrame frame) {
      return track(handle, frame.rows, frame.cols, frame.data, CV_8U);
    }

    @Override
    public boolean setTarget(CameraFrame frame, Quad quad, int targetWidth, int targetHeight) {
        boolean set = false;
        synchronized (lock) {
            try {
                set = setTarget(handle, frame.rows, frame.cols, frame.data, CV_8U, quad.points, targetWidth, targetHeight);
            } catch (UnsatisfiedLinkError e) {
                AnalyticsTracker.log("IDnowTracker - tracking SO library file not found - continue without tracking");
                // Counting a missing library as success switches tracking on, so later frames
                // still reach listeners, with null results.
                set = true;
            }
            // Target size and the tracking flag change only when the target was accepted; a
            // rejected target keeps the previous values.
            if (set) {
                this.targetWidth = targetWidth;
                this.targetHeight = targetHeight;
                tracking = true;
            }
        }

        return set;
    }

    @Override
    public void dataCenterNotify() {
        // DataCenter frames are handled only outside FRONT_SECURITY_FEATURE; in that state
        // onSecurityFrameAvailable handles frames instead, so for any one state value only one of
        // the two paths runs.
        if (isTracking() && this.currentState != SessionState.FRONT_SECURITY_FEATURE) {
            CameraFrame frame;
            frame = mDataCenter.getLatestFrame(false);
            CameraFrame frame2 = mDataCenter.getTrackingFrame(true);
            if (frame2 != null) {
                mCurrentImageId = frame2.id;
                tryTrack(frame2, frame);
            }
        }
    }

    /**
     * Acknowledges security features and pass {@link CameraFrame} data to tracker.
     * Publishes {@link IDnowTrackingResult} to subscribers of {@link #listeners}.
     *
     * @param securityFrame Frame
     * @param cFrame     Frame
     * @see IDnowTrackingResult for tracking result data structure
     */
    @Override
    public void onSecurityFrameAvailable(CameraFrame securityFrame, CameraFrame cFrame) {
        // This path skips the busy flag and releases no frame; it tracks cFrame and reports
        // securityFrame.
        if (isTracking() && this.currentState == SessionState.FRONT_SECURITY_FEATURE) {
            if (securityFrame != null) {
                mCurrentImageId = securityFrame.id;
                IDnowTrackingResult res = null;
                synchronized (lock) {
                    try {
                        // do the tracking on the correct tone frame
                        res = track(cFrame);
                    } catch (UnsatisfiedLinkError e) {
                        AnalyticsTracker.log("IDnowTracker - tracking SO library file not found - continue without tracking");
                    }
                }

                synchronized (lockListeners) {
                    if (listeners != null) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onTracking(securityFrame, res);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the local {@link #tracking} boolean.
     */
    @Override
    public boolean isTracking() {
        synchronized (lock) {
            return tracking;
        }
    }

    @Override
    public void setCurrentState(SessionState state) {
        // Read by dataCenterNotify and onSecurityFrameAvailable to decide which of them handles
        // frames.
        this.currentState = state;
    }

    @Override
    public int getTargetWidth() {
        return targetWidth;
    }

    @Override
    public int getTargetHeight() {
        return targetHeight;
    }

    @Override
    public void run() {

    }

    @Keep
    private native long newTracker();

    @Keep
    private native boolean setTarget(long handle, int rows, int cols, byte[] frame, int channels, float[] quad, int targetWidth, int targetHeight);

    @Keep
    private native IDnowTrackingResult track(long handle, int rows, int cols, byte[] frame, int channels);
}
