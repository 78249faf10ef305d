/*
 * Start response on top of IDnowBaseResponse, carrying the platform session key, a token, an email
 * and a mobile number; each getter returns the raw value or null.
 */
package de.valvidex.core.data.dto.api;

import com.google.gson.annotations.SerializedName;

public class IDnowStartResponse extends IDnowBaseResponse {

    @SerializedName("idnowPlatformSessionKey")
    private String sessionKey;

    @SerializedName("token")
    private String token;

    @SerializedName("email")
    private String email;

    @SerializedName("mobile")
    private String mobile;

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Returns the value of the JSON key token under a different name.
     */
    public String getTransactionNumberToken() {
        return token;
    }
}
