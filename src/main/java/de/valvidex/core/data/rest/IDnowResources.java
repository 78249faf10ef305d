package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class to gather all IDnow resources that will be fetched (ie: fonts, messages and animations)
 */
public class IDnowResources {
	@SerializedName("customizations")
	private IDnowCustomizations customizations;
	@SerializedName("messages")
	private Map<String, String> messages;
	@SerializedName("intro_screen")
	private ArrayList<IDnowIntroItemData> introItemDatas;
	@SerializedName("animations")
	private Map<String, String> animations;
	@SerializedName("fonts")
	private List<String> fonts;
	@SerializedName("ft_license")
	private Map<String, String> facetecLicense;
	@SerializedName("readid")
	private Map<String, String> readidNfc;
	@SerializedName("versions")
	private Map<String, String> versions;
	@SerializedName("recording")
	private IDnowRecording recording;
	@SerializedName("emiratesnfc")
	private IDnowEmiratesNfcResources emiratesNfcResources;

	/**
	 * The customizations map is wrapped as the string map only, so every cancel-reason list stays
	 * null and emiratesNfcResources is left unset.
	 */
	public IDnowResources(Map<String, String> customizations,
	                      Map<String, String> messages,
	                      ArrayList<IDnowIntroItemData> introItemDatas,
	                      Map<String, String> animations,
	                      List<String> fonts,
	                      Map<String, String> facetecLicense,
	                      Map<String, String> readidNfc,
	                      Map<String, String> versions,
	                      IDnowRecording recording) {

		// Built here so getCustomizations never returns null on this constructor path.
		this.customizations = new IDnowCustomizations();
		this.customizations.setStringMap(customizations);
		this.messages = messages;
		this.introItemDatas = introItemDatas;
		this.animations = animations;
		this.fonts = fonts;
		this.facetecLicense = facetecLicense;
		this.readidNfc = readidNfc;
		this.recording = recording;
		this.versions = versions;
	}

	/**
	 * Gets the animations Map. To be used by animation loader object to load up and display the animations.
	 *
	 * @return Map containing animations identifier name, and the url to access them.
	 */
	public Map<String, String> getAnimations() {
		return this.animations;
	}

	/**
	 * Gets the customizations.
	 *
	 * @return Customizations object containing all the customizations.
	 */
	public IDnowCustomizations getCustomizations() {
		return this.customizations;
	}

	/**
	 * Filled only through Gson; stays null on the constructor path.
	 */
	public IDnowEmiratesNfcResources getEmiratesNfcResources() {
		return emiratesNfcResources;
	}

	/**
	 * Gets the FaceTec license object.
	 *
	 * @return Map object containing the FT license and other settings.
	 */
	public Map<String, String> getFacetecLicense() {
		return this.facetecLicense;
	}

	/**
	 * Gets a list of strings which contain the font information (ie: download url)
	 *
	 * @return A list of strings which contains the font information (ie: download url)
	 */
	public List<String> getFonts() {
		return this.fonts;
	}

	/**
	 * Gets the ArrayList of introItemDatas. To be used by resources loader and on intro_screen.
	 *
	 * @return ArrayList<IDnowIntroItemData> containing the intro_screen objects
	 */
	public ArrayList<IDnowIntroItemData> getIntroItemDatas() {
		return this.introItemDatas;
	}

	/**
	 * Gets a Map containing messages. To be used by the widgets manager container.
	 *
	 * @return Map object containing messages used for the widgets
	 */
	public Map<String, String> getMessages() {
		return this.messages;
	}

	/**
	 * Gets the NFC settings.
	 *
	 * @return Map object which contains the NFC readID settings
	 */
	public Map<String, String> getReadidNfc() {
		return this.readidNfc;
	}

	public IDnowRecording getRecording() {
		return recording;
	}

	/**
	 * Gets the versions available.
	 *
	 * @return Map object which contains the available versions
	 */
	public Map<String, String> getVersions() {
		return this.versions;
	}
}
