/*
 * Finds document corners by sending downscaled camera frames to the backend and keeps the frame
 * the backend answered with corners. After onStart, each DataCenter notification more than 500 ms
 * after the last request polls both frame queues, scales and compresses the second frame, records
 * a pending SegmentationResult under the request's sequence id and sends the request. onResult
 * matches a reply to its record: with corners it stops sending, prunes both queues to that frame
 * and stores the frames and full-size corners in DataStore for the current side; without corners
 * it drops that frame and its record.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SegmentationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.BitmapWrapper;
import de.valvidex.core.data.CameraFrame;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DataCenterListener;
import de.valvidex.core.data.DataStore;
import de.valvidex.core.data.ImageProcessor;
import de.valvidex.core.data.SegmentationResult;
import de.valvidex.core.dto.IDnowResponseWrapper;
import de.valvidex.core.dto.IDnowStartStateData;
import de.valvidex.core.network.MessageSender;
import de.valvidex.core.network.WebSocketSender;
import de.valvidex.core.util.AnalyticsTracker;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.Quad;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IDnowSegmentationService implements IDnowService, DataCenterListener {

    private DataCenter mDataCenter;
    private MessageSender mSender;
    private SessionState mCurrentState;
    private ImageProcessor mImageProcessor;
    /**
     * Minimum gap in milliseconds between requests; a notification exactly 500 ms after the last
     * one is still skipped, since the check uses <=.
     */
    public int SEND_INTERVAL_MS = 500;
    /**
     * Pending requests, matched to replies by requestId.
     */
    private List<SegmentationResult> mResults;
    private long mLastSegmentation;
    private Object mLock = new Object();
    private boolean mServiceStarted = false;
    private SegmentationResult mResult;
    private DataStore storageManager;

    /**
     * Initializes a new service with the given class dependencies
     */
    public IDnowSegmentationService(DataCenter dataCenter, MessageSender messageSender, ImageProcessor processor) {
        mDataCenter = dataCenter;
        mSender = messageSender;
        mImageProcessor = processor;
        // Registers for frame notifications with the value 1; dataCenterNotify then runs on each
        // notification but returns at once until mServiceStarted is set.
        dataCenter.addListener(1, this);
        // A copy-on-write list, since frame notifications add records while socket replies on
        // another thread iterate, clear or remove them.
        mResults = new CopyOnWriteArrayList<SegmentationResult>();
        // Starting the clock here delays the first request until more than 500 ms after
        // construction.
        mLastSegmentation = System.currentTimeMillis();
        storageManager = DataStore.getInstance();
    }

    @Override
    public void dataCenterNotify() {
        
        if (!mServiceStarted || System.currentTimeMillis() - mLastSegmentation <= SEND_INTERVAL_MS) {
            return;
        }
        if(!((WebSocketSender)mSender).connected) {
            return;
        }
        // A missing frame in either queue ends this round without updating mLastSegmentation, so
        // the next notification tries again.
        CameraFrame firstFrame = mDataCenter.pollFirstFrame(true);
        CameraFrame secondFrame = mDataCenter.pollSecondFrame(true);
        if (firstFrame == null || secondFrame == null) {
            return;
        }
        // Aspect ratio is kept: 720x1280 gives 352 wide and (int)(352 / 720 * 1280) = 625 high,
        // while 1280x720 gives 625x352.
        int width;
        int height;

        // Scales the shorter side to 352 pixels and compresses
        if (secondFrame.width < secondFrame.height) {
            width = 352;
            height = (int) (352.0F / secondFrame.width * secondFrame.height);
        } else {
            height = 352;
            width = (int) (352.0F / secondFrame.height * secondFrame.width);
        }
        BitmapWrapper tmp = mImageProcessor.toBitmap(secondFrame.data, secondFrame.width, secondFrame.height);
        BitmapWrapper bitmap = mImageProcessor.scale(tmp, width, height);
        int imageQuality = ConfigManager.getInstance().getImageQuality();
        byte[] image = mImageProcessor.compress(bitmap, imageQuality);
        // The record holds the scaled size so onResult can scale returned corners back to frame
        // pixels.
        SegmentationResult result = new SegmentationResult();
        result.imageId = secondFrame.imageId;
        result.width = width;
        result.height = height;
        result.requestId = ((WebSocketSender)mSender).getSequenceId();

        // Added before sending so an early reply already finds its record.
        mResults.add(result);

        // Sends a segmentation request
        mSender.sendRequest(RequestFactory.createSegmentationRequest(result.requestId, image, ((WebSocketSender) mSender).sessionToken,
                mCurrentState, false, false), mCurrentState);
        
        mLastSegmentation = System.currentTimeMillis();

    }



    @Override
    public IDnowResponseWrapper onResult(WebSocketResponse response) {
        // Any state other than front or back segmentation logs an empty message.
        String message = "";
        if (mCurrentState != null) {
            switch (mCurrentState) {
                case FRONT_SEGMENTATION:
                    message = "Front Segmentation finished*";
                    break;
                case BACK_SEGMENTATION:
                    message = "Back Segmentation finished*";
                    break;
            }
        }

        AnalyticsTracker.logMessage(message);

        SegmentationResponse resp = (SegmentationResponse) response;
        Corners corners = resp.getData().getCorners();

        // With corners enabled the raw corners are stored at once, as front corners for
        // FRONT_SEGMENTATION and as back corners for any other state including null; a matching
        // record below replaces them with scaled corners.
        if (corners != null) {
            if(ConfigManager.getInstance().isCornersEnabled()) {
                if (mCurrentState != null && mCurrentState == SessionState.FRONT_SEGMENTATION) {
                    storageManager.frontCorners = Quad.fromCorners(corners);
                } else {
                    storageManager.backCorners = Quad.fromCorners(corners);
                }
            }
        }
        int sequenceId = resp.getId();
        // Only the first record with the reply's id is handled; a reply with no record, such as
        // the one for the request sent by onStart, changes no queue.
        for (int i = 0; i < mResults.size(); i++) {
            SegmentationResult result = mResults.get(i);
            if (result.requestId == sequenceId) {
                if (corners != null) {
                    // Stopping first keeps dataCenterNotify from sending more requests while the
                    // queues are pruned.
                    stop();

                    result.corners = Quad.fromCorners(corners);
                    result.corners.normalize();

                    // Keeps only this frame in the first frame queue
                    mDataCenter.removeFrameAndLater(result.imageId);

                    // Keeps only this frame in the second frame queue
                    mDataCenter.removeFrameAndBefore(result.imageId);

                    mResult = result;
                    CameraFrame frontFrame = mDataCenter.getFirstFrame(result.imageId);
                    CameraFrame backFrame = mDataCenter.getSecondFrame(result.imageId);
                    if (frontFrame != null) {
                        // Converts corners from the scaled image to frame pixels, e.g. 720 / 352 ≈
                        // 2.05 for a 720-wide frame.
                        float scale = frontFrame.width / (float) mResult.width;
                        if(mCurrentState!=null&&mCurrentState == SessionState.FRONT_SEGMENTATION) {
                            storageManager.frontFrame = frontFrame;
                            storageManager.frontFrame2 = backFrame;
                            storageManager.frontCorners = mResult.corners.scale(scale);
                        } else if(mCurrentState!=null&&mCurrentState == SessionState.BACK_SEGMENTATION) {
                            storageManager.backFrame = frontFrame;
                            storageManager.backFrame2 = backFrame;
                            storageManager.backCorners = mResult.corners.scale(scale);
                        }
                    }
                    // Any later reply for another pending frame finds no record.
                    mResults.clear();
                } else {
                    // Removes the frame from the buffer
                    mDataCenter.removeFrame(result.imageId);
                    mDataCenter.removeSecondFrame(result.imageId);
                    // The loop breaks right after, so removing by index skips no record.
                    mResults.remove(i);
                }
                break;
            }
        }

        IDnowResponseWrapper responseWrapper =
                new IDnowResponseWrapper<>(mCurrentState, response);

        return responseWrapper;
    }


    @Override
    public void onStart(IDnowStartStateData startStateData) {
        // A repeated start still updates the state and logs, then returns without clearing the
        // queues.
        synchronized (mLock) {
            mCurrentState = startStateData.getState();
            String message = "";
            if (mCurrentState != null) {
                switch (mCurrentState) {
                    case FRONT_SEGMENTATION:
                        message = "Front Segmentation started*";
                        break;
                    case BACK_SEGMENTATION:
                        message = "Back Segmentation started*";
                        break;
                }
            }
            AnalyticsTracker.logMessage(message);

            if (mServiceStarted) {
                return;
            }
            
            mDataCenter.clearSecondQueue();
            mDataCenter.clearFirstQueue();

            // With corners enabled one request is sent from the stored image under a sequence id
            // no record holds, and mServiceStarted stays false so the frame loop stays off;
            // otherwise the flag turns the frame loop on.
            if(ConfigManager.getInstance().isCornersEnabled()) {
                mSender.sendRequest(RequestFactory.createSegmentationRequest(
                        ((WebSocketSender)mSender).getSequenceId(),
                        storageManager.getImageBytes(mCurrentState, 30),
                        ((WebSocketSender) mSender).sessionToken,
                        mCurrentState, false, false), mCurrentState);
            } else {
                mServiceStarted = true;
            }
        }
    }
    
    /**
     * Should be invoked if an error/something else happens in the current state
     */
    public void reset() {
        // Unlike stop, also drops all pending records, and takes no lock.
        mServiceStarted = false;
        mResults.clear();
    }

    /**
     * Should be invoked when it's time to stop the service (onStop in the UI)
     */
    public void stop() {
        synchronized (mLock) {
            mServiceStarted = false;
        }
    }
    
    /**
     * Get results of segmentation
     */
    public SegmentationResult getResult() {
        // Returns an empty SegmentationResult instead of null before any reply with corners.
        if (mResult == null) {
            return new SegmentationResult();
        } else {
            return mResult;
        }
    }
}
