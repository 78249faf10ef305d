package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds the DNS information supplied by the server for Android.
 */
public class IDnowDNS implements Serializable {
    @SerializedName("android")
    private String androidDns;

    /**
     * Gets the Android DNS information
     *
     * @return Android DNS information
     */
    public String getAndroidDNS() {
        return androidDns;
    }
}
