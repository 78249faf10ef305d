package de.valvidex.core.util.processing;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.data.model.IDnowCorners;

public interface IDnowTrackerInterface {
    /**
     * Registers a tracking listener.
     */
    void addOnTrackingListener(IDnowOnTrackingListener listener);

    /**
     * Releases event listeners.
     */
    void releaseListener();

    /**
     * Wakes up all threads waiting on the lock.
     */
    void releaseLockedThread();

    /**
     * Set tracking state to false.
     */
    void stopTracking();

    /**
     * Returns whether the target was accepted. Implementations start tracking only when it returns
     * true.
     */
    boolean setTarget(IDnowImageBuffer frame, IDnowCorners quad, int targetWidth, int targetHeight);

    /**
     * Returns whether tracking is active.
     */
    boolean isTracking();

    void setCurrentState(SessionState state);

    /**
     * Size of the last accepted target.
     */
    int getTargetWidth();

    int getTargetHeight();
}
