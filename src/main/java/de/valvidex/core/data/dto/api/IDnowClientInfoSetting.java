package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import serialization.JsonName;

/**
 * Per-client settings from the "settings" object, including logging target, autoident data and
 * consent protocol version.
 */
public class IDnowClientInfoSetting implements Serializable {

    @JsonName("insights")
    private IDnowCustomLogData customLog;

    @JsonName("idnow")
    private IDnowData idnowData;

    @JsonName("isautoident")
    private Boolean isAutoIdent;

    @JsonName("consentProtocolVersion")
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
     * A missing "isautoident" key counts as false, so callers never receive null.
     */
    public Boolean isAutoIdent() {
        return isAutoIdent == null ? Boolean.FALSE : isAutoIdent;
    }
}
