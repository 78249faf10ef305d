package model;

/** eDL EF.COM version and tags. */
@androidx.annotation.Keep
public class ListDestination {
    private String version;
    /**
     * Held as one String; this class neither splits nor checks the tag list.
     */
    private String tagList;

    public String getVersion() { return version; }
    public void setVersion(String value) { this.version = value; }
    public String getTagList() { return tagList; }
    public void setTagList(String value) { this.tagList = value; }
}
