package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.FeatureRequirement;
import com.pelmelin.core.configuration.MRZValidation;
import com.pelmelin.core.configuration.PageType;

import java.util.List;

/** Settings of a flow that captures a single page. */
@Keep
public interface VIZOnlyOnePageFlowInterface extends VIZFlowInterface {
    /**
     * Holds a long, not a flag; it has the same unit as the capture timeout only if the
     * implementation makes it so.
     */
    long allowManualCaptureAfterTimeout();
    void setAllowManualCaptureAfterTimeout(long allowManualCaptureAfterTimeout);
    List<PageType> getAllowedPageTypes();
    /**
     * The varargs overload lets callers list page types inline; both overloads must be
     * implemented.
     */
    void setAllowedPageTypes(PageType... allowedPageTypes);
    void setAllowedPageTypes(List<PageType> allowedPageTypes);
    FeatureRequirement getFaceImageFeatureRequirement();
    void setFaceImageFeatureRequirement(FeatureRequirement faceImageFeatureRequirement);
    /**
     * The get prefix makes Kotlin see this pair as the property fastCaptureMode, while the
     * should... methods stay plain calls.
     */
    boolean getFastCaptureMode();
    void setFastCaptureMode(boolean fastCaptureMode);
    FeatureRequirement getMRZFeatureRequirement();
    void setMRZFeatureRequirement(FeatureRequirement mrzFeatureRequirement);
    MRZValidation getMRZValidation();
    void setMRZValidation(MRZValidation mrzValidation);
    FeatureRequirement getQRCodeFeatureRequirement();
    void setQRCodeFeatureRequirement(FeatureRequirement qrCodeFeatureRequirement);
    boolean shouldAllowLoweringQualityRequirements();
    void setShouldAllowLoweringQualityRequirements(boolean value);
    boolean shouldRequireNoFingerOnDocument();
    void setShouldRequireNoFingerOnDocument(boolean value);
    boolean shouldRequireNoGlareOnDocument();
    void setShouldRequireNoGlareOnDocument(boolean value);
    boolean shouldRequireSharpImage();
    void setShouldRequireSharpImage(boolean value);
}
