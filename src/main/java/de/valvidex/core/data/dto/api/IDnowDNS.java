/*
 * Wraps one DNS string read from the JSON key android, returned as given or null when the key is
 * absent.
 */
package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class IDnowDNS implements Serializable {
    @SerializedName("android")
    private String androidDns;

    public String getAndroidDNS() {
        return androidDns;
    }
}
