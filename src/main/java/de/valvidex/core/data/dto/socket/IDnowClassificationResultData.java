/*
 * Holds one classification reply: its request id, the segmentation it refers to, the candidate
 * classifications, a probability and document options keyed by string. A request id of 0 marks an
 * empty result, which is what the no-argument constructor produces, with an empty but non-null
 * classification list.
 */
package de.valvidex.core.data.dto.socket;

import androidx.annotation.NonNull;

import de.valvidex.ai.websocket.ClassificationResult;
import de.valvidex.ai.websocket.DocumentOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IDnowClassificationResultData {
    public IDnowSegmentationResultData mSegmentationResult;
    public int mRequestID;
    @NonNull
    public List<ClassificationResult> mClassification;
    public double mProbability;
    public Map<String, DocumentOption> documentOptions;

    public IDnowClassificationResultData() {
        mClassification = new ArrayList<>();
    }

    public boolean isEmpty() {
        return mRequestID == 0;
    }

    public IDnowClassificationResultData(IDnowSegmentationResultData segmentationResult, int mRequestID, @NonNull List<ClassificationResult> mClassification, double mProbability, Map<String, DocumentOption> documentOptions) {
        // Copies the segmentation field by field, so later field changes on the passed object
        // don't show here, but the corners object is shared. A null segmentation throws here.
        this.mSegmentationResult = new IDnowSegmentationResultData(segmentationResult.mRequestID, segmentationResult.mOriginalImageId, segmentationResult.mSegmentationImageWidth, segmentationResult.mSegmentationImageHeight, segmentationResult.mCorners);
        this.mRequestID = mRequestID;
        this.mClassification = mClassification;
        this.mProbability = mProbability;
        this.documentOptions = documentOptions;
    }
}
