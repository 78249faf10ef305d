package de.valvidex.core.data.dto.api;

import serialization.JsonName;

/**
 * One intro screen entry; displayOrder decides its position, and lottieName or image names the
 * visual.
 */
public class IDnowIntroItemData {
    @JsonName("image")
    private String image;

    @JsonName("title")
    private String title;

    @JsonName("lottieName")
    private String lottieName;

    /**
     * A missing "displayOrder" leaves the int at 0.
     */
    @JsonName("displayOrder")
    private int displayOrder;

    public IDnowIntroItemData(String image, String title, String lottieName, int displayOrder) {
        this.image = image;
        this.title = title;
        this.lottieName = lottieName;
        this.displayOrder = displayOrder;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getImage() {
        return image;
    }

    public String getLottieName() {
        return lottieName;
    }

    public String getTitle() {
        return title;
    }
}
