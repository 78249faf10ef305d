package passport.access;

/**
 * Which verifications a read asks for: Active Authentication, EAC Chip Authentication and passive
 * authentication (document signer signature, CSCA chain and data-group hashes).
 */
public class ReaderSession {
    /**
     * Final fields, so a session's choices cannot change after construction.
     */
    private final boolean activeAuthEnabled;
    private final boolean chipAuthEnabled;
    private final boolean passiveAuthEnabled;

    /**
     * Three booleans in a row. Keep the order active, chip, passive, because swapped arguments
     * still compile.
     */
    public ReaderSession(boolean activeAuthEnabled, boolean chipAuthEnabled, boolean passiveAuthEnabled) {
        this.activeAuthEnabled = activeAuthEnabled;
        this.chipAuthEnabled = chipAuthEnabled;
        this.passiveAuthEnabled = passiveAuthEnabled;
    }

    public boolean isActiveAuthEnabled() {
        return activeAuthEnabled;
    }

    public boolean isChipAuthEnabled() {
        return chipAuthEnabled;
    }

    public boolean isPassiveAuthEnabled() {
        return passiveAuthEnabled;
    }
}
