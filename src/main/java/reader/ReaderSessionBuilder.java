package reader;

import passport.access.ReaderSession;

/**
 * Builds the ReaderSession of a read: which verifications to run.
 */
public class ReaderSessionBuilder {
    /**
     * All three default to false, so a verification runs only if its setter got true.
     */
    private boolean activeAuthEnabled;
    private boolean passiveAuthEnabled;
    private boolean chipAuthEnabled;

    /** Enables Active Authentication. */
    public ReaderSessionBuilder b(boolean enabled) {
        this.activeAuthEnabled = enabled;
        return this;
    }

    /** Enables passive authentication: document signer signature, CSCA chain and hashes. */
    public ReaderSessionBuilder c(boolean enabled) {
        this.passiveAuthEnabled = enabled;
        return this;
    }

    /** Enables EAC Chip Authentication. */
    public ReaderSessionBuilder d(boolean enabled) {
        this.chipAuthEnabled = enabled;
        return this;
    }

    public ReaderSession build() {
        // Argument order follows the ReaderSession constructor, not these fields: chip comes
        // before passive.
        return new ReaderSession(activeAuthEnabled, chipAuthEnabled, passiveAuthEnabled);
    }
}
