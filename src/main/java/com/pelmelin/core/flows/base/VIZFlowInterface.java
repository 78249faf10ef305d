package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.VIZConfirmationScreenConfiguration;
import com.pelmelin.core.configuration.VIZResultScreenConfiguration;

/** Settings of a flow that captures the visual inspection zone with the camera. */
@Keep
public interface VIZFlowInterface {
    VIZConfirmationScreenConfiguration getVIZConfirmationScreenConfiguration();
    VIZResultScreenConfiguration getVIZResultScreenConfiguration();
    boolean isTouchToFocusEnabled();
    void setTouchToFocusEnabled(boolean touchToFocusEnabled);
    /** Milliseconds before the capture gives up; 0 or less waits without limit. */
    long getVizCaptureTimeout();
    /**
     * Same unit and range as the getter: milliseconds, and 0 or less waits without limit.
     */
    void setVizCaptureTimeout(long vizCaptureTimeout);
    boolean shouldPlayShutterSound();
    void setShouldPlayShutterSound(boolean shouldPlayShutterSound);
    boolean shouldShowDocumentSelection();
    void setShouldShowDocumentSelection(boolean shouldShowDocumentSelection);
    boolean shouldShowTorchButton();
    void setShouldShowTorchButton(boolean shouldShowTorchButton);
    boolean shouldShowVIZConfirmation();
    void setShouldShowVIZConfirmation(boolean shouldShowVIZConfirmation);
    boolean shouldShowVIZResult();
    void setShouldShowVIZResult(boolean shouldShowVIZResult);
}
