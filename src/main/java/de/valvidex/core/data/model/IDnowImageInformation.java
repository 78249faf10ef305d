package de.valvidex.core.data.model;

import de.valvidex.core.data.dto.socket.IDnowClassificationResultData;

/**
 * Holds a classification result together with the image buffers of the classified frame.
 */
public class IDnowImageInformation {

    /**
     * Never null after construction; a null argument throws NullPointerException in the
     * constructor.
     */
    private final IDnowClassificationResultData mClassificationResultData;
    private final IDnowImageBuffer imageBuffer;
    private final IDnowImageBuffer imagePlane;

    /**
     * Creates a new IDnowImageInformation.
     *
     * @param classificationResultData the information of classification result
     * @param imageBuffer              the imagebuffer of classified frame
     * @param imagePlane               the plane buffer of classified frame
     */
    public IDnowImageInformation(IDnowClassificationResultData classificationResultData, IDnowImageBuffer imageBuffer, IDnowImageBuffer imagePlane) {
        // Copies the classification result into a new instance, so later changes to the caller's
        // object fields are not reflected here; the referenced fields themselves are shared.
        mClassificationResultData = new IDnowClassificationResultData(classificationResultData.mSegmentationResult,
                classificationResultData.mRequestID,
                classificationResultData.mClassification,
                classificationResultData.mProbability,
                classificationResultData.documentOptions);
        // Buffers are stored as given, not copied, and may be null.
        this.imageBuffer = imageBuffer;
        this.imagePlane = imagePlane;
    }

    /**
     * The image buffer classified.
     * This can be a preview or document image
     * depending on the classification type
     *
     * @return the image buffer
     */
    public IDnowImageBuffer getImageBuffer() {
        return imageBuffer;
    }

    public IDnowImageBuffer getImagePlane() {
        return imagePlane;
    }

    public IDnowClassificationResultData getmClassificationResultData() {
        return mClassificationResultData;
    }
}
