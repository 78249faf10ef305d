package jj;

/** One VIZ feature requirement and its result. */
@androidx.annotation.Keep
public class FeatureHolder {
    /**
     * Boxed, so null (not recorded) differs from false (not required).
     */
    private Boolean required;
    private String result;

    public Boolean getRequired() { return required; }
    public void setRequired(Boolean value) { this.required = value; }
    public String getResult() { return result; }
    public void setResult(String value) { this.result = value; }
}
