/*
 * Config for the insights log, read from JSON by Gson: an app key and a server URL, each returned
 * as given or null when its key is absent.
 */
package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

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
