/*
 * Simulation tracker that implements the real tracker's interfaces without looking at pixels.
 * setTarget turns tracking on; then each dataCenterNotify pulls the latest and tracking frames
 * from the DataCenter and, when a tracking frame exists, hands it to every listener with a fixed
 * result. stopTracking turns it off.
 */
package de.valvidex.core.processing;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DataCenterListener;
import de.valvidex.core.data.CameraFrame;
import de.valvidex.core.data.FrameDataListener;
import de.valvidex.core.util.Quad;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates fake tracking data for simulation environment.
 *
 */
public class IDnowFakeTracker implements IDnowTrackerInterface, FrameDataListener, DataCenterListener {
    private DataCenter mDataCenter;

    private long mCurrentImageId;

    private List<IDnowOnTrackingListener> listeners = new ArrayList<>();
    private boolean isTracking = false;
    private boolean busy = false;
    private final Object lock;
    private final Object lockListeners;

    public IDnowFakeTracker(DataCenter dataCenter) {
        this.mDataCenter = dataCenter;
        lock = new Object();
        lockListeners = new Object();
    }

    @Override
    public void addOnTrackingListener(IDnowOnTrackingListener listener) {
        // Skips a listener already present, so each listener gets one callback per frame.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void releaseListener() {

    }

    @Override
    public void releaseLockedThread() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void setCurrentState(SessionState state) {

    }

    @Override
    public void stopTracking() {
        isTracking = false;
    }

    @Override
    public void dataCenterNotify() {
        // Does nothing until setTarget has been called and stopTracking has not been called since.
        if (isTracking()) {
            CameraFrame frame;
            frame = mDataCenter.getLatestFrame(false);
              CameraFrame frame2 = mDataCenter.getTrackingFrame(true);
            // The tracking frame's id is stored before tryTrack so a release there targets that
            // frame; with no tracking frame nothing happens.
            if (frame2 != null) {
                mCurrentImageId = frame2.id;
                tryTrack(frame2, frame);
            }
        }
    }

    /**
     * The busy flag, set and cleared under lock, lets one caller at a time generate a result; a
     * caller that finds it set returns without notifying anyone.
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
            synchronized (lock) {
                res = generateTrackingResult();
                busy = false;
            }

            synchronized (lockListeners) {
                // generateTrackingResult always supplies a matrix, so successful() is true and the
                // frame is not released here.
                if (!res.successful()){
                    mDataCenter.releaseFrame(mCurrentImageId);
                }
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onTracking(frame, res);
                }
            }
        }
    }

    /**
     * Builds the result from one fixed nine-value matrix used as both homography and inverse,
     * tagged with the LK algorithm.
     */
    private IDnowTrackingResult generateTrackingResult() {
        System.currentTimeMillis();
        float[] matrix = new float[]{10f, 100f, 100f, 10f, 10f, 100f, 100f, 10f, 100f};
        return new IDnowTrackingResult(matrix, matrix, "LK");
    }

    @Override
    public boolean setTarget(CameraFrame frame, Quad quad, int targetWidth, int targetHeight) {
        // Ignores its arguments and always reports success; the target size stays the fixed 100 by
        // 100 returned by the getters.
        isTracking = true;
        return true;
    }

    @Override
    public void onSecurityFrameAvailable(CameraFrame securityFrame, CameraFrame cFrame) {

    }

    @Override
    public boolean isTracking() {
        return isTracking;
    }

    @Override
    public int getTargetWidth() {
        return 100;
    }

    @Override
    public int getTargetHeight() {
        return 100;
    }
}
