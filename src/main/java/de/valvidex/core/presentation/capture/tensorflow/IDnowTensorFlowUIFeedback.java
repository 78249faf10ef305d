package de.valvidex.core.presentation.capture.tensorflow;

import androidx.annotation.Nullable;

/**
 * What the TensorFlow document detection tells the capture screen: a hint text, whether a document
 * is seen, and the colours of the four overlay corners. Called on the main thread.
 */
public interface IDnowTensorFlowUIFeedback {
    /**
     * The hint may be null.
     */
    void onTensorFlowFeedback(@Nullable String message);

    void onDetectionStatus(boolean isDetected);

    void onTensorFlowNoCorners();

    /**
     * Four separate values, so the corners may differ from one another.
     */
    void onTensorFlowCornersUpdate(int cornerColor1, int cornerColor2, int cornerColor3, int cornerColor4);
}
