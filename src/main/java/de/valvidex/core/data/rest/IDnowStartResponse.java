package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Type used for start callback
 */
public class IDnowStartResponse extends IDnowBaseResponse {
	@SerializedName("email")
	private String email;
	/**
	 * Exposed through getSessionKey, not under its JSON name.
	 */
	@SerializedName("idnowPlatformSessionKey")
	private String idnowPlatformSessionKey;
	@SerializedName("mobile")
	private String mobile;
	@SerializedName("token")
	private String token;

	/**
	 * Gets the email address
	 *
	 * @return Email address
	 */
	public String getEmail() {
		return this.email;
	}

	/**
	 * Gets the mobile number
	 *
	 * @return Mobile number
	 */
	public String getMobile() {
		return this.mobile;
	}

	/**
	 * Gets the session key
	 *
	 * @return Session key
	 */
	public String getSessionKey() {
		return this.idnowPlatformSessionKey;
	}

	/**
	 * Gets the transaction number token
	 * @return Transaction number token
	 */
	public String getTransactionNumberToken() {
		return this.token;
	}
}
