package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Class to handle IDnow recordings
 */
public class IDnowRecording implements Serializable {
	/**
	 * Missing JSON booleans default to false and missing ints default to 0, so an absent block
	 * means recording is off.
	 */
	@SerializedName("livenessEnabled")
	private boolean livenessEnabled;
	@SerializedName("minFPS")
	private int minFps;
	@SerializedName("minResolutionHeight")
	private int minHeight;
	@SerializedName("minResolutionWidth")
	private int minWidth;
	@SerializedName("securityfeatureEnabled")
	private boolean sfEnabled;

	/**
	 * Gets a flag which indicates whether liveness is enabled or not
	 *
     * @return Boolean indicating whether liveness is enabled or not
     */
	public boolean getLivenessEnabled() {
		return livenessEnabled;
	}

	/**
	 * Gets the minimum frames per second
	 *
	 * @return Int which defines the minimum frames per second
	 */
	public int getMinFps() {
		return minFps;
	}

	/**
	 * Gets the minimum allowed height
	 *
	 * @return Int which defines the minimum allowed height
	 */
	public int getMinHeight() {
		return minHeight;
	}

	/**
	 * Gets the minimum allowed width
	 *
     * @return Int which defines the minimum allowed width
     */
	public int getMinWidth() {
		return minWidth;
	}

	/**
	 * Gets a flag which indicates whether the security feature is enabled or not
	 *
     * @return Boolean indicating whether the security feature is enabled or not
     */
	public boolean getSfEnabled() {
		return sfEnabled;
	}

	/**
	 * Gets a boolean flag indicating whether the recording is enabled.
	 * This relies on the values of sfEnabled and livenessEnabled.
	 *
     * @return Boolean indicating whether the recording feature is enabled or not
     */
	public boolean isEnabled() {
		return sfEnabled || livenessEnabled;
	}
}
