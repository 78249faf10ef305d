package de.valvidex.core.data.dto.api;

import serialization.JsonName;

/**
 * Start response carrying the platform session key, a token and contact data.
 */
public class IDnowStartResponse extends IDnowBaseResponse {

    @JsonName("idnowPlatformSessionKey")
    private String sessionKey;

    @JsonName("token")
    private String token;

    @JsonName("email")
    private String email;

    @JsonName("mobile")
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
     * Returns the JSON "token" value; the getter name reflects what it is used as.
     */
    public String getTransactionNumberToken() {
        return token;
    }
}
