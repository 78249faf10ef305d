/*
 * Holds two strings that Gson reads from the keys appKey and url; IDnowClientInfoSetting exposes
 * it from its insights object, and a missing key leaves its field null.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IDnowCustomLogData implements Serializable {
    @SerializedName("appKey")
    private String appKey;
    @SerializedName("url")
    private String serverURL;

    public String getAppKey() {
        return appKey;
    }

    public String getServerURL() {
        return serverURL;
    }
}
