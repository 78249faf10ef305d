/*
 * Client info response that adds the settings object, read from the JSON key settings, to whatever
 * IDnowBaseResponse carries.
 */
package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class IDnowClientInfo extends IDnowBaseResponse implements Serializable {

    @SerializedName("settings")
    private IDnowClientInfoSetting clientSetting;

    public IDnowClientInfoSetting getClientSetting() {
        return clientSetting;
    }

}
