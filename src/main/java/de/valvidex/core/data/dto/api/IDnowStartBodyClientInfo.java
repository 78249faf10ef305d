package de.valvidex.core.data.dto.api;

/**
 * Device facts sent with the start request: language, screen, camera flash, network and OS.
 */
public class IDnowStartBodyClientInfo {

    private final String language;
    private final String locale;
    private final String screenWidth;
    private final String screenHeight;
    private final String applicationInfo;
    private final String carrierName;
    private final String carrierCountry;
    private final String latitude;
    private final String longitude;
    /**
     * A primitive, so Gson always writes it, even as false, unlike the null strings it leaves out.
     */
    private final boolean flash;
    private final String networkType;
    private final String os;
    private final String model;
    private final String ipAddress;

    /**
     * No field has a getter; the fields exist to be serialized into the start body. Screen size
     * and coordinates are text, so callers format the numbers before passing them.
     */
    public IDnowStartBodyClientInfo(String language, String locale, String screenWidth, String screenHeight,
                                    String applicationInfo, String carrierName, String carrierCountry,
                                    String latitude, String longitude, boolean flash, String networkType,
                                    String os, String model, String ipAddress) {
        this.language = language;
        this.locale = locale;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.applicationInfo = applicationInfo;
        this.carrierName = carrierName;
        this.carrierCountry = carrierCountry;
        this.latitude = latitude;
        this.longitude = longitude;
        this.flash = flash;
        this.networkType = networkType;
        this.os = os;
        this.model = model;
        this.ipAddress = ipAddress;
    }
}
