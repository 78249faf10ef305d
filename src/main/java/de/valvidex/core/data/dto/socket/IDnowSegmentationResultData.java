/*
 * Carries one segmentation reply: request id, source image id, segmentation image size and
 * detected corners. A request id of 0 marks an empty result.
 */
package de.valvidex.core.data.dto.socket;

import de.valvidex.core.data.model.IDnowCorners;

public class IDnowSegmentationResultData {
    public int mRequestID;
    public long mOriginalImageId;
    public int mSegmentationImageWidth;
    public int mSegmentationImageHeight;
    public IDnowCorners mCorners;

    public IDnowSegmentationResultData() {
        mRequestID = 0;
    }

    /**
     * Any nonzero id, negative included, counts as a present result.
     */
    public boolean isEmpty() {
        return mRequestID == 0;
    }

    public IDnowSegmentationResultData(int mRequestID, long mOriginalImageId, int mSegmentationImageWidth, int mSegmentationImageHeight, IDnowCorners mCorners) {
        this.mRequestID = mRequestID;
        this.mOriginalImageId = mOriginalImageId;
        this.mSegmentationImageWidth = mSegmentationImageWidth;
        this.mSegmentationImageHeight = mSegmentationImageHeight;
        this.mCorners = mCorners;
    }
}
