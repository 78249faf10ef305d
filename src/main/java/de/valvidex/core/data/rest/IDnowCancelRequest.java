package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Type used for the idnow cancel request
 */
public class IDnowCancelRequest {
    /**
     * Serialized by Gson under the name failedReason.
     */
    @SerializedName("failedReason")
    private String failedReason;

    /**
     * Cancel request constructor
     *
     * @param failedReason Reason for cancelling the process
     */
    public IDnowCancelRequest(String failedReason) {
        // A null reason is left out of the JSON, since Gson skips null fields by default.
        this.failedReason = failedReason;
    }
}
