package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import serialization.JsonName;

/**
 * Client info response; its settings object is read from the JSON key "settings".
 */
public class IDnowClientInfo extends IDnowBaseResponse implements Serializable {

    @JsonName("settings")
    private IDnowClientInfoSetting clientSetting;

    public IDnowClientInfoSetting getClientSetting() {
        return clientSetting;
    }

}
