/*
 * Recording requirements read from JSON: two feature flags plus a minimum height, width and frame
 * rate. Keys absent from the JSON leave the booleans false and the ints 0.
 */
package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class IDnowRecording implements Serializable {

    @SerializedName("securityfeatureEnabled")
    private boolean sfEnabled;

    @SerializedName("livenessEnabled")
    private boolean livenessEnabled;

    @SerializedName("minResolutionHeight")
    private int minHeight;

    @SerializedName("minResolutionWidth")
    private int minWidth;

    @SerializedName("minFPS")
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
     * True when either flag is set. For example, securityfeatureEnabled false and livenessEnabled
     * true gives true; only both false gives false.
     */
    public boolean isEnabled() {
        return sfEnabled || livenessEnabled;
    }
}
