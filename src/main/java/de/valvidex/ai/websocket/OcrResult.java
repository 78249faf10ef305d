/*
 * Holds one recognised document field: its plain text, its field type and whether it came from the
 * MRZ, which JSON reads and writes in the order plain_text, field_type, mrz. A parsed date, the
 * original field type and a validity flag are kept alongside but excluded from JSON, so they live
 * only in memory and are set through setters or the four-argument constructor.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

/**
 * Defines how the OCRResult from the backend is built.
 */
@JsonPropertyOrder(value = {OcrResult.FIELD_PLAIN_TEXT, OcrResult.FIELD_FIELD_TYPE, OcrResult.FIELD_MRZ})
public class OcrResult {

    static final String FIELD_FIELD_TYPE = "field_type";
    static final String FIELD_MRZ = "mrz";
    static final String FIELD_PLAIN_TEXT = "plain_text";

    // Neither constructor sets this or fieldTypeOriginal, so both stay null until their setters
    // are called.
    @JsonIgnore
    private Date dateValue;
    @JsonIgnore
    private String fieldTypeOriginal;
    @JsonProperty(value = FIELD_PLAIN_TEXT)
    private final String plainText;
    @JsonProperty(value = FIELD_FIELD_TYPE)
    private final String fieldType;
    @JsonProperty(value = FIELD_MRZ)
    private final boolean mrz;
    @JsonIgnore
    private boolean isValid;

    @JsonCreator
    public OcrResult(@JsonProperty(FIELD_PLAIN_TEXT) String plainText,
                     @JsonProperty(FIELD_FIELD_TYPE) String fieldType,
                     @JsonProperty(FIELD_MRZ) boolean mrz) {
        this.plainText = plainText;
        this.fieldType = fieldType;
        this.mrz = mrz;
        // Results created from JSON always start out valid, because the validity flag is never
        // part of the payload.
        this.isValid = true;
    }

    @JsonIgnore
    public Date getDateValue() {
        return dateValue;
    }

    public String getFieldType() {
        return fieldType;
    }

    @JsonIgnore
    public String getFieldTypeOriginal() {
        return fieldTypeOriginal;
    }

    public String getPlainText() {
        return plainText;
    }

    public boolean isMrz() {
        return mrz;
    }

    @JsonIgnore
    public boolean isValid() {
        return isValid;
    }

    @JsonIgnore
    public void setDateValue(Date dateValue) {
        this.dateValue = dateValue;
    }

    @JsonIgnore
    public void setFieldTypeOriginal(String fieldTypeOriginal) {
        this.fieldTypeOriginal = fieldTypeOriginal;
    }

    @Override
    public String toString() {
        return "{" +
                FIELD_PLAIN_TEXT + '=' + plainText + ", " +
                FIELD_FIELD_TYPE + '=' + fieldType + ", " +
                FIELD_MRZ + '=' + mrz + "}";
    }

    // Lets non-JSON code build a result with an explicit validity flag, for example one already
    // marked invalid.
    public OcrResult(String plainText, String fieldType, boolean mrz, boolean isValid) {
        this.plainText = plainText;
        this.fieldType = fieldType;
        this.mrz = mrz;
        this.isValid = isValid;
    }
}
