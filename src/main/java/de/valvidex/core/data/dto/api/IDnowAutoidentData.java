/*
 * Holds the auto-ident part of the client settings, read from JSON by Gson; only the signing flow
 * value is kept.
 */
package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class IDnowAutoidentData implements Serializable {

    /**
     * These are the known signingFlow strings; getSigningFlow returns the raw value without
     * checking it against them.
     */
    public static final String SIGNING_FLOW_CONTRACT = "CONTRACT";
    public static final String SIGNING_FLOW_QES = "QES_ONLY";
    public static final String SIGNING_FLOW_QES_CONTRACT = "CONTRACT_AND_BANKTRANSFER";
    public static final String SIGNING_FLOW_QES_BANK = "QES_AND_BANKTRANSFER";

    @SerializedName("signingFlow")
    private String signingFlow;

    public String getSigningFlow() {
        return signingFlow;
    }
}
