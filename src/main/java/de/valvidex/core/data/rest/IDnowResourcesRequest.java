/*
 * Request body that Gson serialises with the session key under the dotted name session.key and the
 * language under language; both fields are set only through the constructor.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Class to enable the IDnowResources REST calls
 */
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
