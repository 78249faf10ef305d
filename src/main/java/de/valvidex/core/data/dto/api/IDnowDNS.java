package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import serialization.JsonName;

/**
 * The Android DNS value, read from the "android" key.
 */
public class IDnowDNS implements Serializable {
    @JsonName("android")
    private String androidDns;

    public String getAndroidDNS() {
        return androidDns;
    }
}
