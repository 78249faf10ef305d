package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * AutoIdent settings from the server, of which only the signing flow value is read.
 */
public class IDnowAutoidentData implements Serializable {
    public static final String SIGNING_FLOW_CONTRACT = "CONTRACT";
    public static final String SIGNING_FLOW_QES = "QES_ONLY";
    public static final String SIGNING_FLOW_QES_BANK = "QES_AND_BANKTRANSFER";
    /**
     * This constant's name does not match its value; the value is what is compared with
     * signingFlow.
     */
    public static final String SIGNING_FLOW_QES_CONTRACT = "CONTRACT_AND_BANKTRANSFER";
    @SerializedName("signingFlow")
    private String signingFlow;

    /**
     * Gets the signing flow type. Possible values:
     *
     * SIGNING_FLOW_CONTRACT
     * SIGNING_FLOW_QES
     * SIGNING_FLOW_QES_BANK
     * SIGNING_FLOW_QES_CONTRACT
     *
     * @return String which indicates the signing flow type
     */
    public String getSigningFlow() {
        // May be null when the server omits the field; it is not checked against the constants
        // above.
        return signingFlow;
    }
}
