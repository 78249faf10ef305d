/*
 * Client settings read from JSON by Gson, bundling the insights log config, the nested idnow data
 * and the auto-ident flag with a consent protocol version string.
 */
package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class IDnowClientInfoSetting implements Serializable {

    @SerializedName("insights")
    private IDnowCustomLogData customLog;

    @SerializedName("idnow")
    private IDnowData idnowData;

    @SerializedName("isautoident")
    private Boolean isAutoIdent;

    @SerializedName("consentProtocolVersion")
    private String consentProtocolVersion;

    public String getConsentProtocolVersion() {
        return consentProtocolVersion;
    }

    public IDnowCustomLogData getCustomLog() {
        return customLog;
    }

    public IDnowData getIDnowData() {
        return idnowData;
    }

    /**
     * A missing or null isautoident value reads as FALSE, so callers never get null here.
     */
    public Boolean isAutoIdent() {
        return isAutoIdent == null ? Boolean.FALSE : isAutoIdent;
    }
}
