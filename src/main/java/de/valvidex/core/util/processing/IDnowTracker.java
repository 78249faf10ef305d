/*
 * Wraps a native tracker reached through a handle made in the constructor: setTarget sends the
 * target image and corner points to native code and, on success, stores the target size and
 * enables tracking; later frames go to native track, and each result is handed to every listener.
 * Frames arrive by two paths chosen by session state: data-center notifications in every state
 * except FRONT_SECURITY_FEATURE, which pass through a busy flag that drops frames while a pass
 * runs, and security frames in that state, which are tracked directly. lock guards the native
 * calls and the tracking flag, and lockListeners guards the listener list. When the native library
 * is missing, the UnsatisfiedLinkError is recorded as an event and processing goes on.
 */
package de.valvidex.core.util.processing;

import androidx.annotation.Keep;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.model.IDnowCorners;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataCenter;
import de.valvidex.core.domain.storage.IDnowDataCenterListener;

import java.util.ArrayList;
import java.util.List;

import app.idnow.support.InsightsTracker;
import app.idnow.support.SecurityFrameListener;

public class IDnowTracker implements Runnable, IDnowTrackerInterface, SecurityFrameListener, IDnowDataCenterListener
{
    // image matrix type passed to the native tracker
    private static final int CV_8U = 0;
    private final static String TAG = "IDnowTracker";

    /**
     * Address returned by newTracker and passed back on every native call; it keeps the default 0
     * if the library could not be loaded.
     */
    private long handle;
    private IDnowDataCenter mDataCenter;
    private final List<IDnowOnTrackingListener> listeners;
    private boolean busy = false;

    private final Object lock;
    private final Object lockListeners;

    private SessionState currentState;


    private int targetWidth;
    private int targetHeight;
    private boolean tracking = false;
    private long mCurrentImageId;

    public IDnowTracker(IDnowDataCenter dataCenter)
    {
        mDataCenter = dataCenter;
        listeners = new ArrayList<>();

        lock = new Object();
        lockListeners = new Object();
        try{
            // Catching the link error lets the object be built without the native library; later
            // native calls then throw and are caught the same way.
            handle = newTracker();
        } catch (UnsatisfiedLinkError e)
        {
            InsightsTracker.recordEvent2("IDnowTracker - tracking SO library file not found - continue without tracking");
        }

    }

    /**
     * receives the track result from the tracking calculation.
     * @param plane - plane image
     * @return the tracking result. call successful() to find out if it was working
     */
    private IDnowTrackingResult track(IDnowImageBuffer plane)
    {
        // Sends the plane's width, height and raw bytes with type CV_8U; the native side builds
        // and returns the result object.
        return track(handle, plane.getWidth(), plane.getHeight(), plane.bytes(), CV_8U);
    }

    private void tryTrack(final IDnowImageBuffer full, final IDnowImageBuffer plane)
    {
        boolean trackingStarted = false;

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
            // Stays null if the native call fails to link, and listeners then receive null.
            IDnowTrackingResult trackingResult = null;

            synchronized (lock)
            {
                try {
                    trackingResult = track(plane);
                }
                catch (UnsatisfiedLinkError e) {
                    InsightsTracker.recordEvent2("IDnowTracker - tracking SO library file not found - continue without tracking");
                }
                busy = false;
            }

            synchronized (lockListeners) {
                // Here the current image is deleted after every pass, whatever the result.
                mDataCenter.deleteImageById(mCurrentImageId);
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); ++i) {
                        listeners.get(i).onTracking(full, trackingResult);
                    }
                }
            }

        }

    }

    @Override
    public void run()
    {

    }

    @Override
    public boolean setTarget(IDnowImageBuffer sourceBuffer,
                             IDnowCorners targetCornerPoints,
                             int targetWidth,
                             int targetHeight)
    {
        // Starts true, so if the native call fails to link the size is still stored and tracking
        // is enabled; only an explicit false from native code leaves the state unchanged.
        boolean targetResult = true;

        synchronized (lock)
        {
            try {
                 targetResult = setTarget(handle, sourceBuffer.getWidth(), sourceBuffer.getHeight(),
                        sourceBuffer.bytes(), CV_8U, targetCornerPoints.getData(), targetWidth, targetHeight);
            }
            catch (UnsatisfiedLinkError e)
            {
                InsightsTracker.recordEvent2("IDnowTracker - tracking SO library file not found - continue without tracking");
            }
            if(targetResult)
            {
                this.targetWidth = targetWidth;
                this.targetHeight = targetHeight;
                tracking = true;
            }
        }

        return targetResult;
    }

    @Override
    public void stopTracking()
    {
        synchronized (lock)
        {
            tracking = false;
        }
    }

    @Override
    public void setCurrentState(SessionState sessionState)
    {
        // Selects which path handles frames: onSecurityFrameAvailable works only in
        // FRONT_SECURITY_FEATURE, and dataCenterNotify skips that state.
        currentState = sessionState;
    }

    @Override
    public void releaseListener()
    {
        synchronized (this.lockListeners)
        {
            // Clears under the same lock the notify loops hold, so the list is never emptied while
            // it is being walked.
            this.listeners.clear();
        }
    }

    @Override
    public void addOnTrackingListener(IDnowOnTrackingListener listener)
    {
        synchronized (lockListeners)
        {
            // There is no duplicate check here, so a listener added twice is notified twice per
            // frame.
            if(listeners != null)
                listeners.add(listener);
        }
    }

    /**
     * called when a security feature frame is available
     * @param full full sized image
     * @param plane plane of the image
     */
    @Override
    public void onSecurityFrameAvailable (IDnowImageBuffer full, IDnowImageBuffer plane)
    {
        // Security frames in any other state are ignored.
        if (currentState == SessionState.FRONT_SECURITY_FEATURE) {

            // full frame without tracking: pass the frame on with no tracking result
            if (
                    IDnowCustomerConfig.getInstance().isFullFrameForSecurityFeature()
                            &&
                            IDnowCustomerConfig.getInstance().isFullFrameForSecurityFeatureNoTracking()
            )

            {

                synchronized (lockListeners) {
                    if (listeners != null) {
                        for (int i = 0; i < listeners.size(); ++i) {
                            listeners.get(i).onTracking(full, null);
                        }
                    }
                }
                return;
            }


            // Unlike tryTrack, this path ignores the busy flag, waiting for lock instead of
            // dropping the frame, and it deletes no image.
            if (isTracking() && full != null) {
                mCurrentImageId = full.getId();
                IDnowTrackingResult trackingResult = null;

                synchronized (lock) {
                    try {
                        trackingResult = track(plane);
                    } catch (UnsatisfiedLinkError e) {
                        InsightsTracker.recordEvent2("IDnowTracker - tracking SO library file not found - continue without tracking");
                    }
                }

                synchronized (lockListeners) {
                    if (listeners != null) {
                        for (int i = 0; i < listeners.size(); ++i) {
                            listeners.get(i).onTracking(full, trackingResult);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void dataCenterNotify ()
    {
        // In FRONT_SECURITY_FEATURE the frames are tracked by onSecurityFrameAvailable instead.
        if(isTracking() && currentState != SessionState.FRONT_SECURITY_FEATURE)
        {
            IDnowImageBuffer plane = mDataCenter.getLastPlane(false);
            IDnowImageBuffer full = mDataCenter.getLastImage(true);

            if(full != null)
            {
                // Set before tryTrack, which deletes the image by this id after tracking.
                mCurrentImageId = full.getId();
                tryTrack(full, plane);
            }
        }
    }

    @Override
    public int getTargetWidth()
    {
        return targetWidth;
    }

    @Override
    public int getTargetHeight()
    {
        return targetHeight;
    }

    @Override
    public boolean isTracking()
    {
        // Reading under lock makes writes from setTarget and stopTracking visible, and it waits
        // while a native call holds the lock.
        synchronized (lock)
        {
            return tracking;
        }
    }

    @Override
    public void releaseLockedThread() {
        synchronized (lock)
        {
            // Wakes any thread waiting on lock.
            lock.notifyAll();
        }
    }

    /**
     * native tracking functions
     */
    @Keep
    private native long newTracker();
    @Keep
    private native boolean setTarget(long mTrackerAddress, int imageWidth, int imageHeight, byte[] imageData, int cvMatType,
                                     float[] targetData, int targetWidth, int targetHeight);
    /**
     * Returns the tracking result for one frame; successful() tells whether tracking worked.
     */
    @Keep
    private native IDnowTrackingResult track(long mTrackerAddress, int imageWidth, int imageHeight, byte[] imageData, int cvMatType);

}
