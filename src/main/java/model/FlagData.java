package model;

/** Whether a displayed-image data group holds entries. */
@androidx.annotation.Keep
public class FlagData {
    /**
     * Boxed, so null is a third state apart from false; nothing here sets a default.
     */
    private Boolean entriesPresent;

    public Boolean getEntriesPresent() { return entriesPresent; }
    public void setEntriesPresent(Boolean value) { this.entriesPresent = value; }
}
