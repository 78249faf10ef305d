/*
 * Wrapper for the nested autoident object inside the idnow settings; getAutoidentData returns null
 * when the key is absent.
 */
package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class IDnowData implements Serializable {

    @SerializedName("autoident")
    private IDnowAutoidentData autoidentData;

    public IDnowAutoidentData getAutoidentData() {
        return autoidentData;
    }
}
