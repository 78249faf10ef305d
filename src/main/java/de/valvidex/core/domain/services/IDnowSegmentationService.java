/*
 * Sends downsized camera frames to the server for document segmentation and keeps the frame whose
 * reply carries corners. While started and with the socket open, dataCenterNotify takes the latest
 * image at most every 500 ms, records a pending result under a new request ID and sends a scaled
 * JPEG. onResult matches each reply's ID to that record. A reply with corners stops sending, keeps
 * only its frame and stores that image, plane and the rescaled corners as front or back; a reply
 * without corners deletes its frame. In manual OCR or signature-page mode, onStart sends one
 * stored capture instead of streaming.
 */
package de.valvidex.core.domain.services;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.SegmentationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.dto.socket.IDnowResponseWrapper;
import de.valvidex.core.data.dto.socket.IDnowSegmentationResultData;
import de.valvidex.core.data.dto.socket.IDnowStartStateData;
import de.valvidex.core.data.model.IDnowBitmap;
import de.valvidex.core.data.model.IDnowCorners;
import de.valvidex.core.data.model.IDnowDataCenterService;
import de.valvidex.core.data.model.IDnowImageBuffer;
import de.valvidex.core.domain.IDnowService;
import de.valvidex.core.domain.network.IDnowSenderInterface;
import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowDataCenter;
import de.valvidex.core.domain.storage.IDnowDataCenterListener;
import de.valvidex.core.domain.storage.IDnowDataStorageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.idnow.support.BitmapProcessor;
import app.idnow.support.InsightsTracker;
import app.idnow.support.RenderListener;

public class IDnowSegmentationService implements IDnowService, IDnowDataCenterListener {
    /**
     * Minimum gap in ms between requests. mLastSegmentation starts at construction time, so the
     * first request waits more than 500 ms from then.
     */
    int SEND_INTERVAL_MS = 500;

    /**
     * Pending requests, one per sent frame, searched by request ID in onResult.
     */
    private List<IDnowSegmentationResultData> mResults;

    private boolean mServiceStarted = false;
    private IDnowSenderInterface mSender;
    private IDnowDataCenter mDataCenter;

    /**
     * The accepted result; it stays null until a reply with corners matches a pending request.
     */
    private IDnowSegmentationResultData mResult;

    private long mLastSegmentation;

    private SessionState mCurrentState;

    private Object mLock = new Object();
    @NonNull
    private RenderListener mImageProcessor;
    private IDnowDataStorageManager storageManager;

    public IDnowSegmentationService(@NonNull IDnowDataCenter dataCenter, @NonNull IDnowSenderInterface sender, @NonNull RenderListener mImageProcessor) {
        this.mDataCenter = dataCenter;
        this.mSender = sender;
        this.mImageProcessor = mImageProcessor;
        dataCenter.registerDataCenterListener(IDnowDataCenterService.IMAGE_SERVICE, this);
        // A copy-on-write list, since frame notifications add records while socket replies on
        // another thread iterate, clear or remove them.
        mResults = new CopyOnWriteArrayList<>();
        mLastSegmentation = System.currentTimeMillis();
        storageManager = IDnowDataStorageManager.getInstance();
    }

    @Override
    public void dataCenterNotify() {
        // Throttle example: 400 ms after the last request nothing is sent; 600 ms after, the
        // latest image and plane are fetched.
        if (mServiceStarted && ((System.currentTimeMillis() - mLastSegmentation) > SEND_INTERVAL_MS) && mSender.isOpen()) {
            IDnowImageBuffer plane = mDataCenter.getLastPlane(true);
            IDnowImageBuffer image = mDataCenter.getLastImage(true);

            // Both buffers are needed. If either is missing the timestamp is not updated, so the
            // next notification tries again.
            if(plane != null && image != null) {
                int width = image.getWidth();
                int height = image.getHeight();

                // Shorter side is scaled to 352 px, keeping the aspect ratio
                int segmentationWidth = 352;
                int segmentationHeight = 352;
                if (width < height) {
                    // Example: portrait 720x1280 gives 352x625 (352/720*1280 = 625.8, truncated),
                    // and landscape 1280x720 gives 625x352.
                    segmentationHeight = (int) (352f / width * height);
                } else {
                    segmentationWidth = (int) (352f / height * width);
                }

                IDnowBitmap iDnowBitmap = ((BitmapProcessor) mImageProcessor).decodeYuv(image.bytes(), width, height);

                BitmapProcessor bitmapProcessor = (BitmapProcessor) mImageProcessor;
                IDnowBitmap scaledBitmap = bitmapProcessor.scale(iDnowBitmap, segmentationWidth, segmentationHeight);
                int quality = IDnowCustomerConfig.getInstance().getImageQuality();
                byte[] bytes = bitmapProcessor.toJpeg(scaledBitmap, quality);

                IDnowSegmentationResultData result = new IDnowSegmentationResultData();
                result.mOriginalImageId = image.getId();
                result.mSegmentationImageWidth = segmentationWidth;
                result.mSegmentationImageHeight = segmentationHeight;
                int requestID = mSender.getNextRequestID();
                result.mRequestID = requestID;
                // The record is added before the request goes out, so a reply arriving on the
                // socket thread can already find it.
                mResults.add(result);

                mSender.sendSegmentationRequest(mCurrentState, bytes, requestID);
                mLastSegmentation = System.currentTimeMillis();
            }
        }
    }

    /**
     * Never returns null: before a match it returns a new, empty record.
     */
    @NonNull
    public IDnowSegmentationResultData getResult() {
        if (mResult != null) {
            return mResult;
        }

        return new IDnowSegmentationResultData();
    }

    @Override
    public IDnowResponseWrapper onResult(WebSocketResponse response) {
        String logMessage = "";
        if (mCurrentState != null) {
            switch (mCurrentState) {
                case FRONT_SEGMENTATION:
                    logMessage = "Front Segmentation finished*";
                    break;
                case BACK_SEGMENTATION:
                    logMessage = "Back Segmentation finished*";
                    break;
                default:
                    break;
            }
        }

        InsightsTracker.recordEvent2(logMessage);

        SegmentationResponse segmentationResponse = (SegmentationResponse) response;
        Corners corners = segmentationResponse.getData().getCorners();

        // In these modes corners are saved straight away. The request sent by onStart adds no
        // pending record, so its corners reach storage only through this branch. Any state other
        // than front segmentation saves them as back.
        if (corners != null &&
            (IDnowCustomerConfig.getInstance().isManualOCR() || IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage)) {
            if (mCurrentState != null && mCurrentState == SessionState.FRONT_SEGMENTATION) {
                storageManager.setCornersFront(IDnowCorners.createFromCorners(corners));
            } else {
                storageManager.setCornersBack(IDnowCorners.createFromCorners(corners));
            }
        }
        int requestID = segmentationResponse.getId();

        // Scans pending records for the reply's ID. The corner branch clears the list, which ends
        // the loop, and the no-corner branch breaks after removing its one record.
        for (int i = 0; i < mResults.size(); i++) {
            IDnowSegmentationResultData result = mResults.get(i);
            if (result.mRequestID != requestID) {
                continue;
            }

            if (corners != null) {
                // Stopping first keeps dataCenterNotify from sending more frames once a result is
                // found.
                stop();
                result.mCorners = IDnowCorners.createFromCorners(corners);
                result.mCorners.printCorners();

                // Clears stored images and planes except those of the matched frame, which are
                // fetched by ID just below.
                mDataCenter.clearPersistentImageStorageButThis(result.mOriginalImageId);
                mDataCenter.clearPersistentPlaneStorageButThis(result.mOriginalImageId);

                mResult = result;

                IDnowImageBuffer image = mDataCenter.getImageById(result.mOriginalImageId);
                IDnowImageBuffer plane = mDataCenter.getPlaneById(result.mOriginalImageId);

                if (image != null) {
                    final int wOrig = image.getWidth();
                    // Corners were found on the scaled image, so they are scaled back by the
                    // original width over the sent width; for example 1280/625 = 2.048.
                    final float scalingFactor = ((float) wOrig) / ((float) mResult.mSegmentationImageWidth);
                    if (mCurrentState != null && mCurrentState == SessionState.FRONT_SEGMENTATION) {
                        storageManager.setImageFront(image);
                        storageManager.setPlaneFront(plane);
                        storageManager.setCornersFront(mResult.mCorners.transform(scalingFactor));
                    } else if (mCurrentState != null && mCurrentState == SessionState.BACK_SEGMENTATION) {
                        storageManager.setImageBack(image);
                        storageManager.setPlaneBack(plane);
                        storageManager.setCornersBack(mResult.mCorners.transform(scalingFactor));
                    }
                }

                mResults.clear();
            } else {
                // A reply without corners removes its frame from the data center and drops its
                // record; other pending requests stay.
                mDataCenter.deleteImageById(result.mOriginalImageId);
                mDataCenter.deletePlaneById(result.mOriginalImageId);

                mResults.remove(i);

                break;
            }
        }

        return new IDnowResponseWrapper(mCurrentState, response);
    }

    @Override
    public void onStart(IDnowStartStateData startData) {
        synchronized (mLock) {
            mCurrentState = startData.getState();

            String logMessage = "";
            if (mCurrentState != null) {
                switch (mCurrentState) {
                    case FRONT_SEGMENTATION:
                        logMessage = "Front Segmentation started*";
                        break;
                    case BACK_SEGMENTATION:
                        logMessage = "Back Segmentation started*";
                        break;
                    default:
                        break;
                }
            }

            InsightsTracker.recordEvent2(logMessage);

            // A repeated onStart while streaming only updates the state and logs; storage is
            // cleared only when not yet started.
            if (!mServiceStarted) {
                mDataCenter.clearPlaneStorage();
                mDataCenter.clearImageStorage();

                // In these modes mServiceStarted stays false, so dataCenterNotify sends nothing
                // and only the stored capture is segmented.
                if (IDnowCustomerConfig.getInstance().isManualOCR() || IDnowDataStorageManager.getInstance().isCapturePassportSignaturePage) {
                    byte[] imageFront = IDnowDataStorageManager.getInstance().getManualCaptureImageBytes(mCurrentState, 30);
                    mSender.sendSegmentationRequest(mCurrentState, imageFront, mSender.getNextRequestID());
                } else {
                    mServiceStarted = true;
                }
            }
        }
    }

    /**
     * Unlike stop, this also drops pending records, so late replies match nothing.
     */
    public void reset() {
        mServiceStarted = false;
        mResults.clear();
    }

    /**
     * Only halts sending. Pending records are kept, so replies to requests already sent still
     * match in onResult.
     */
    public void stop() {
        synchronized (mLock) {
            mServiceStarted = false;
        }
    }
}
