package de.valvidex.core.data.dto.api;

import java.io.Serializable;

import serialization.JsonName;

/**
 * Wraps the autoident block found under the "autoident" key.
 */
public class IDnowData implements Serializable {

    @JsonName("autoident")
    private IDnowAutoidentData autoidentData;

    public IDnowAutoidentData getAutoidentData() {
        return autoidentData;
    }
}
