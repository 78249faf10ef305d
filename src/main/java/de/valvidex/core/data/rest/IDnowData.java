/*
 * Gson-mapped wrapper whose single field, read from the key autoident, holds the signing flow
 * data; it stays null when the key is absent.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IDnowData implements Serializable {
    @SerializedName("autoident")
    private IDnowAutoidentData autoidentData;

    public IDnowAutoidentData getAutoidentData() {
        return autoidentData;
    }
}
