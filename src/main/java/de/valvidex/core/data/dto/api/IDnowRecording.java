package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import serialization.JsonName;

/**
 * Recording requirements. Missing numeric keys leave 0 and missing flags leave false.
 */
public class IDnowRecording implements Serializable {

    @JsonName("securityfeatureEnabled")
    private boolean sfEnabled;

    @JsonName("livenessEnabled")
    private boolean livenessEnabled;

    @JsonName("minResolutionHeight")
    private int minHeight;

    @JsonName("minResolutionWidth")
    private int minWidth;

    @JsonName("minFPS")
    private int minFps;

    public boolean getLivenessEnabled() {
        return livenessEnabled;
    }

    public int getMinFps() {
        return minFps;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public boolean getSfEnabled() {
        return sfEnabled;
    }

    /**
     * Recording counts as enabled when security feature or liveness recording is on; for example,
     * false and true gives true.
     */
    public boolean isEnabled() {
        return sfEnabled || livenessEnabled;
    }
}
