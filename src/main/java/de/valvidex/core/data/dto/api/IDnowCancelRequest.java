/*
 * Request body with one field, written by Gson under the key failedReason; Gson's default settings
 * leave it out when it is null.
 */
package de.valvidex.core.data.dto.api;

import com.google.gson.annotations.SerializedName;

public class IDnowCancelRequest {

    @SerializedName("failedReason")
    private String failedReason;

    public IDnowCancelRequest(String failedReason) {
        this.failedReason = failedReason;
    }
}
