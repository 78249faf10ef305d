package de.valvidex.core.data.dto.api;

/**
 * Approval phrase with a checked state that the user toggles; a phrase starts unchecked unless
 * the caller pre-fills it.
 */
public class IDnowQesApprovalPhrase {
    private String phrase;
    private boolean checked;

    public IDnowQesApprovalPhrase(String phrase) {
        this.phrase = phrase;
        checked = false;
    }

    public IDnowQesApprovalPhrase(String phrase, boolean checked) {
        this.phrase = phrase;
        this.checked = checked;
    }

    public String getPhrase() {
        return phrase;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }
}
