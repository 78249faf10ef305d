/*
 * Implements the tracker interface without any image analysis: setTarget only switches tracking on
 * and returns true, and each data-center notification while tracking takes the latest full image,
 * records its id and gives every listener the same constant result. tryTrack uses a busy flag
 * under lock so only one pass runs at a time; a call that arrives during a pass is dropped, not
 * queued. If the result reports failure, the current image is deleted from the data center before
 * listeners are told. The target size is 100 by 100, and the security-frame, state and
 * listener-release hooks do nothing.
 */
package de.valvidex.core.util.processing;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.model.IDnowCorners;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.storage.IDnowDataCenter;
import de.valvidex.core.domain.storage.IDnowDataCenterListener;

import java.util.ArrayList;
import java.util.List;

import app.idnow.support.SecurityFrameListener;

public class IDnowFakeTracker implements IDnowTrackerInterface,
                                         SecurityFrameListener,
                                         IDnowDataCenterListener
{
    private List<IDnowOnTrackingListener> listeners;

    private boolean isTracking = false;
    private boolean busy = false;
    private long mCurrentImageId;
    private IDnowDataCenter mDataCenter;
    private final Object lock;
    private final Object lockListeners;

    public IDnowFakeTracker(IDnowDataCenter dataCenter)
    {
        listeners = new ArrayList<>();
        mDataCenter = dataCenter;

        lock = new Object();
        lockListeners = new Object();
    }

    @Override
    public boolean isTracking()
    {
        return this.isTracking;
    }

    @Override
    public boolean setTarget(IDnowImageBuffer sourceBuffer,
                             IDnowCorners targetCornerPoints,
                             int targetWidth,
                             int targetHeight)
    {
        isTracking = true;
        return true;
    }

    @Override
    public void stopTracking()
    {
        isTracking = false;
    }

    @Override
    public void setCurrentState(SessionState sessionState)
    {

    }

    @Override
    public void releaseListener()
    {

    }

    @Override
    public void addOnTrackingListener(IDnowOnTrackingListener listener)
    {
        // A listener already in the list (by equals) is not added again, so it is notified once
        // per frame.
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    private IDnowTrackingResult generateTrackingResult()
    {
        System.currentTimeMillis();

        // The same nine-value array is passed as both corner arguments of the result, together
        // with the label.
        float[] corners = {10,100,100,10, 10,100,100,10, 100};
        IDnowTrackingResult result = new IDnowTrackingResult(corners, corners, "LK");

        return result;
    }

    private void tryTrack(final IDnowImageBuffer full, final IDnowImageBuffer small)
    {
        boolean trackingStarted = false;

        // Checks and sets busy in one locked step, so two threads cannot both start a pass.
        synchronized (lock)
        {
            if(!busy)
            {
                trackingStarted = true;
                busy = true;
            }
        }

        if(trackingStarted)
        {
            IDnowTrackingResult trackingResult;

            synchronized (lock)
            {
                trackingResult = generateTrackingResult();
                // busy is cleared as soon as the result exists, before listeners run, so the next
                // frame can start while listeners are still being called.
                busy = false;
            }

            synchronized (lockListeners)
            {
                // The image is removed only when the result is unsuccessful, and it is removed by
                // the id stored in dataCenterNotify.
                if (!trackingResult.successful()) {
                    mDataCenter.deleteImageById(mCurrentImageId);
                }

                for(int i = 0; i < listeners.size(); ++i)
                {
                    listeners.get(i).onTracking(full, trackingResult);
                }
            }
        }
    }

    @Override
    public void dataCenterNotify()
    {
        if(isTracking())
        {
            IDnowImageBuffer small = mDataCenter.getLastPlane(false);
            IDnowImageBuffer full = mDataCenter.getLastImage(true);

            if(full != null)
            {
                // tryTrack deletes by this field on failure, so it must be set before the call.
                mCurrentImageId = full.getId();
                tryTrack(full, small);
            }
        }
    }

    @Override
    public void onSecurityFrameAvailable(IDnowImageBuffer full, IDnowImageBuffer small)
    {
    }

    @Override
    public int getTargetWidth()
    {
        return 100;
    }

    @Override
    public int getTargetHeight()
    {
        return 100;
    }

    @Override
    public void releaseLockedThread() {
        synchronized (lock)
        {
            // Wakes any thread waiting on lock.
            lock.notifyAll();
        }
    }
}
