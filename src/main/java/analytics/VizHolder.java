package analytics;

/** VIZ captures per page. */
@androidx.annotation.Keep
public class VizHolder {
    /**
     * There is one capture per page, and a page that was never captured stays null.
     */
    private analytics.VizCaptureHolder front;
    private analytics.VizCaptureHolder back;
    private analytics.VizCaptureHolder custom;

    public analytics.VizCaptureHolder getFront() { return front; }
    public void setFront(analytics.VizCaptureHolder value) { this.front = value; }
    public analytics.VizCaptureHolder getBack() { return back; }
    public void setBack(analytics.VizCaptureHolder value) { this.back = value; }
    public analytics.VizCaptureHolder getCustom() { return custom; }
    public void setCustom(analytics.VizCaptureHolder value) { this.custom = value; }
}
