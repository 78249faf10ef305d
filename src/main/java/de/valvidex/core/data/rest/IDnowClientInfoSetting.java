package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Class used for client info request callback
 */
public class IDnowClientInfoSetting implements Serializable {
    /**
     * Boxed, so a missing JSON value can be told apart from false.
     */
    @SerializedName("isautoident")
    private Boolean isAutoIdent;
    @SerializedName("idnow")
    private IDnowData idnowData;
    @SerializedName("insights")
    private IDnowCustomLogData customLog;

    /**
     * Gets a boolean flag indicating whether IDnow AutoIdent is enabled
     *
     * @return Boolean indicating if the IDnowAutoIdent process is enabled
     */
    public Boolean isAutoIdent() {
        // A missing flag counts as false, so callers never unbox a null.
        return isAutoIdent == null ? false : isAutoIdent;
    }

    /**
     * Returns the object from the "insights" key; null when it is absent.
     */
    public IDnowCustomLogData getCustomLog() {
        return customLog;
    }

    public IDnowData getIDnowData() {
        return idnowData;
    }
}
