/*
 * Identifies a document by country, type and sub type, bound to the JSON keys country, type and
 * subType through the annotated constructor.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class IdDocument {
    static final String FIELD_TYPE = "type";
    /**
     * This key is camelCase, unlike snake_case keys such as country_code in DocumentOption, so the
     * JSON must spell it subType.
     */
    static final String FIELD_SUB_TYPE = "subType";
    static final String FIELD_COUNTRY = "country";
    @JsonProperty(FIELD_COUNTRY)
    private String country;
    @JsonProperty(FIELD_TYPE)
    private String type;
    @JsonProperty(FIELD_SUB_TYPE)
    private String subType;

    @JsonCreator
    public IdDocument(@JsonProperty(FIELD_COUNTRY) String country, @JsonProperty(FIELD_TYPE) String type, @JsonProperty(FIELD_SUB_TYPE) String subType) {
        this.country = country;
        this.type = type;
        this.subType = subType;
    }

    public String getCountry() {
        return country;
    }

    public String getSubType() {
        return subType;
    }

    public String getType() {
        return type;
    }

    /**
     * Example: country A, type B and no sub type print {country=A, type=B, subType=null}.
     */
    @Override
    public String toString() {
        return "{" +
                "country=" + country +
                ", type=" + type +
                ", subType=" + subType +
                '}';
    }
}
