package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Class used for the idnow client info requests
 */
public class IDnowClientInfo extends IDnowBaseResponse {
	/**
	 * The JSON key is "settings"; null when the response does not contain it.
	 */
	@SerializedName("settings")
	private IDnowClientInfoSetting clientSetting;

	/**
	 * Gets the IDnowClientInfoSetting
	 *
	 * @return IDnowClientInfoSetting
	 */
	public IDnowClientInfoSetting getClientSetting() {
		return clientSetting;
	}
}
