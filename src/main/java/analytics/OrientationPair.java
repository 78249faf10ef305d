package analytics;

/** Screen and physical orientation at one moment. */
@androidx.annotation.Keep
public class OrientationPair {
    private nl.galtatia.logging.data.Orientation screen;
    private nl.galtatia.logging.data.Orientation physical;

    /**
     * This constructor leaves both orientations null.
     */
    public OrientationPair() {}
    /**
     * The argument order is screen first, then physical, and both are stored as given.
     */
    public OrientationPair(nl.galtatia.logging.data.Orientation screen, nl.galtatia.logging.data.Orientation physical) {
        this.screen = screen;
        this.physical = physical;
    }

    public nl.galtatia.logging.data.Orientation getScreen() { return screen; }
    public void setScreen(nl.galtatia.logging.data.Orientation value) { this.screen = value; }
    public nl.galtatia.logging.data.Orientation getPhysical() { return physical; }
    public void setPhysical(nl.galtatia.logging.data.Orientation value) { this.physical = value; }
}
