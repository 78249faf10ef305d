/*
 * Bundles the resources payload read from JSON: customizations, message and animation maps, intro
 * screen items, fonts, license and NFC maps, recording settings and versions. The customizations
 * field goes through the adapter on IDnowCustomizations, so reading it can also set the components
 * list on the IDnowCustomerConfig instance. Every getter returns the held object directly, with
 * null for any key absent from the JSON.
 */
package de.valvidex.core.data.dto.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class IDnowResources {

    @SerializedName(value = "customizations")
    private IDnowCustomizations customizations;

    @SerializedName(value = "messages")
    private Map<String, String> messages;

    @SerializedName(value = "intro_screen")
    private ArrayList<IDnowIntroItemData> introItemDatas;

    @SerializedName(value = "animations")
    private Map<String, String> animations;

    @SerializedName(value = "fonts")
    private List<String> fonts;

    @SerializedName(value = "ft_license")
    private Map<String, String> facetecLicense;

    @SerializedName(value = "readid")
    private Map<String, String> readidNfc;

    @SerializedName(value = "recording")
    private IDnowRecording recording;

    @SerializedName(value = "versions")
    private Map<String, String> versions;

    public Map<String, String> getAnimations() {
        return animations;
    }

    public IDnowCustomizations getCustomizations() {
        return customizations;
    }

    public Map<String, String> getFacetecLicense() {
        return facetecLicense;
    }

    public List<String> getFonts() {
        return fonts;
    }

    public ArrayList<IDnowIntroItemData> getIntroItemDatas() {
        return introItemDatas;
    }

    public Map<String, String> getMessages() {
        return messages;
    }

    public Map<String, String> getReadidNfc() {
        return readidNfc;
    }

    public IDnowRecording getRecording() {
        return recording;
    }

    public Map<String, String> getVersions() {
        return versions;
    }

    /**
     * Builds the bundle by hand. The customizations object gets only the given string map, so all
     * its cancel-reason lists stay null and no components are set anywhere.
     */
    public IDnowResources(Map<String, String> customizationStringMap, Map<String, String> messages, ArrayList<IDnowIntroItemData> introItemDatas, Map<String, String> animations, List<String> fonts, Map<String, String> facetecLicense, Map<String, String> readid, Map<String, String> versions, IDnowRecording recording) {
        this.customizations = new IDnowCustomizations();
        customizations.setStringMap(customizationStringMap);
        this.messages = messages;
        this.introItemDatas = introItemDatas;
        this.animations = animations;
        this.fonts = fonts;
        this.facetecLicense = facetecLicense;
        // The readid argument fills readidNfc, which Gson maps to the JSON key readid.
        this.readidNfc = readid;
        this.recording = recording;
        this.versions = versions;
    }
}
