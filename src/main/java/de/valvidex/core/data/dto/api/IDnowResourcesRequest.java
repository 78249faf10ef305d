/*
 * Request body asking for resources in a given language; Gson writes the session key under the
 * dotted JSON name session.key.
 */
package de.valvidex.core.data.dto.api;

import com.google.gson.annotations.SerializedName;

public class IDnowResourcesRequest {

    @SerializedName("session.key")
    private String sessionKey;

    @SerializedName("language")
    private String language;

    public IDnowResourcesRequest(String sessionKey, String language) {
        this.sessionKey = sessionKey;
        this.language = language;
    }
}
