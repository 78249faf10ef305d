package analytics;

/** API calls made during the session. */
@androidx.annotation.Keep
public class ApiHolder {
    /**
     * This is null until set, since unlike ChipHolder no default instance is created.
     */
    private api.ApiMetadataHolder metadata;

    public api.ApiMetadataHolder getMetadata() { return metadata; }
    public void setMetadata(api.ApiMetadataHolder value) { this.metadata = value; }
}
