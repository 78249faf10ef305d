/*
 * One intro screen entry with an image, a title and an animation name, plus an integer display
 * order.
 */
package de.valvidex.core.data.dto.api;

import com.google.gson.annotations.SerializedName;

public class IDnowIntroItemData {
    @SerializedName("image")
    private String image;

    @SerializedName("title")
    private String title;

    @SerializedName("lottieName")
    private String lottieName;

    /**
     * Read from JSON as an int; the field stays 0 when the key is missing.
     */
    @SerializedName("displayOrder")
    private int displayOrder;

    /**
     * Builds an entry by hand from the same four values that Gson reads from JSON.
     */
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
