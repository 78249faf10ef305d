package de.valvidex.core.data.dto.api;

import serialization.JsonName;

/**
 * Request body that carries the reason an ident was cancelled.
 */
public class IDnowCancelRequest {

    @JsonName("failedReason")
    private String failedReason;

    public IDnowCancelRequest(String failedReason) {
        this.failedReason = failedReason;
    }
}
