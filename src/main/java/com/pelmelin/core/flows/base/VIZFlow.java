package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.VIZConfirmationScreenConfiguration;
import com.pelmelin.core.configuration.VIZResultScreenConfiguration;

/** Camera and screen settings of the visual inspection zone capture. */
@Keep
public class VIZFlow extends Flow implements VIZFlowInterface {

    /**
     * Final with no setters: callers change these objects in place and can never swap them.
     */
    private final VIZConfirmationScreenConfiguration vizConfirmationScreenConfiguration = new VIZConfirmationScreenConfiguration();
    private final VIZResultScreenConfiguration vizResultScreenConfiguration = new VIZResultScreenConfiguration();
    /**
     * Every capture screen and control defaults on; a flow switches each off with its setter.
     */
    private boolean touchToFocusEnabled = true;
    /**
     * Defaults to 0; the other VIZ defaults are all on.
     */
    private long vizCaptureTimeout = 0;
    private boolean playShutterSound = true;
    private boolean showDocumentSelection = true;
    private boolean showTorchButton = true;
    private boolean showVIZConfirmation = true;
    private boolean showVIZResult = true;

    @Override public VIZConfirmationScreenConfiguration getVIZConfirmationScreenConfiguration() { return vizConfirmationScreenConfiguration; }
    @Override public VIZResultScreenConfiguration getVIZResultScreenConfiguration() { return vizResultScreenConfiguration; }

    /**
     * The is prefix lets Kotlin read this as the property isTouchToFocusEnabled.
     */
    @Override public boolean isTouchToFocusEnabled() { return touchToFocusEnabled; }
    @Override public void setTouchToFocusEnabled(boolean touchToFocusEnabled) { this.touchToFocusEnabled = touchToFocusEnabled; }

    /**
     * Spelled Viz, not VIZ; the overrides must match the interface names exactly.
     */
    @Override public long getVizCaptureTimeout() { return vizCaptureTimeout; }
    @Override public void setVizCaptureTimeout(long vizCaptureTimeout) { this.vizCaptureTimeout = vizCaptureTimeout; }

    @Override public boolean shouldPlayShutterSound() { return playShutterSound; }
    @Override public void setShouldPlayShutterSound(boolean value) { this.playShutterSound = value; }

    @Override public boolean shouldShowDocumentSelection() { return showDocumentSelection; }
    @Override public void setShouldShowDocumentSelection(boolean value) { this.showDocumentSelection = value; }

    @Override public boolean shouldShowTorchButton() { return showTorchButton; }
    @Override public void setShouldShowTorchButton(boolean value) { this.showTorchButton = value; }

    @Override public boolean shouldShowVIZConfirmation() { return showVIZConfirmation; }
    @Override public void setShouldShowVIZConfirmation(boolean value) { this.showVIZConfirmation = value; }

    @Override public boolean shouldShowVIZResult() { return showVIZResult; }
    @Override public void setShouldShowVIZResult(boolean value) { this.showVIZResult = value; }
}
