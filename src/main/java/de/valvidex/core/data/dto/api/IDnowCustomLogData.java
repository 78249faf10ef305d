package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import serialization.JsonName;

/**
 * Logging target read from "insights": the app key plus the server URL from the "url" key.
 */
public class IDnowCustomLogData implements Serializable {

    @JsonName("appKey")
    private String appKey;

    @JsonName("url")
    private String serverURL;

    public String getAppKey() {
        return appKey;
    }

    public String getServerURL() {
        return serverURL;
    }
}
