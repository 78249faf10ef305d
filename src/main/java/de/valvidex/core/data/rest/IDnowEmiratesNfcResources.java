/*
 * Gson-mapped from the emiratesnfc object of IDnowResources: an enabled flag that is false when
 * absent, and a list of config file names that stays null when absent.
 */
package de.valvidex.core.data.rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IDnowEmiratesNfcResources {
    @SerializedName("enabled")
    private boolean isEnabled;
    @SerializedName("config_filenames")
    private List<String> configFileNames;

    public List<String> getConfigFileNames() {
        return configFileNames;
    }

    public boolean isEnabled() {
        return isEnabled;
    }
}
