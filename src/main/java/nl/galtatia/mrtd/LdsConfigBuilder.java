package nl.galtatia.mrtd;

import java.util.List;

import result.DocumentNamespace;

/**
 * Builds an LdsConfig. Unset options give an ICAO read with BAC only, no authentication and
 * 223-byte blocks.
 */
public class LdsConfigBuilder {
    private DocumentNamespace documentType = DocumentNamespace.ICAO_MRTD;
    private boolean accessControlEnabled = true;
    private boolean paceEnabled;
    private boolean paceRetryEnabled;
    private boolean sfiEnabled;
    private boolean comReadableWithoutAccess;
    private List requestedDataGroups;
    private boolean activeAuthenticationEnabled;
    private byte[] activeAuthenticationChallenge;
    private boolean chipAuthenticationEnabled;
    private boolean chipAuthenticationSkipped;
    private boolean eacEnabled;
    private int maxTransceiveLength = 256;
    private int maxBlockSize = 223;

    /** Sets the Active Authentication challenge. */
    public LdsConfigBuilder b(byte[] challenge) {
        this.activeAuthenticationChallenge = challenge;
        return this;
    }

    /** Enables Active Authentication. */
    public LdsConfigBuilder c(boolean enabled) {
        this.activeAuthenticationEnabled = enabled;
        return this;
    }

    /** Sets the file identifiers to read; null reads all. */
    public LdsConfigBuilder d(List fileIds) {
        this.requestedDataGroups = fileIds;
        return this;
    }

    /** Runs BAC without probing EF.COM first. */
    public LdsConfigBuilder e(boolean bacByDefault) {
        this.comReadableWithoutAccess = bacByDefault;
        return this;
    }

    /** Allows BAC (BAP). */
    public LdsConfigBuilder f(boolean enabled) {
        this.accessControlEnabled = enabled;
        return this;
    }

    /** Sets the document namespace; null keeps ICAO. */
    public LdsConfigBuilder g(DocumentNamespace type) {
        if (type != null) {
            this.documentType = type;
        }
        return this;
    }

    /** Enables EAC Chip Authentication. */
    public LdsConfigBuilder h(boolean enabled) {
        this.chipAuthenticationEnabled = enabled;
        return this;
    }

    /** Reads with short file identifiers. */
    public LdsConfigBuilder i(boolean enabled) {
        this.sfiEnabled = enabled;
        return this;
    }

    /** Skips EAC Chip Authentication even when enabled. */
    public LdsConfigBuilder j(boolean skipped) {
        this.chipAuthenticationSkipped = skipped;
        return this;
    }

    /** Sets the maximum block size of READ BINARY. */
    public LdsConfigBuilder k(int size) {
        this.maxBlockSize = size;
        return this;
    }

    /** Sets the maximum transceive length under secure messaging. */
    public LdsConfigBuilder l(int length) {
        this.maxTransceiveLength = length;
        return this;
    }

    /** Enables PACE. */
    public LdsConfigBuilder m(boolean enabled) {
        this.paceEnabled = enabled;
        return this;
    }

    /** Allows falling back from one primary access protocol to the other. */
    public LdsConfigBuilder n(boolean enabled) {
        this.paceRetryEnabled = enabled;
        return this;
    }

    /** Enables EAC (chip authentication during access control, and terminal authentication). */
    public LdsConfigBuilder o(boolean enabled) {
        this.eacEnabled = enabled;
        return this;
    }

    public LdsConfig build() {
        return new LdsConfig(documentType, accessControlEnabled, paceEnabled, paceRetryEnabled, sfiEnabled,
                comReadableWithoutAccess, requestedDataGroups, activeAuthenticationEnabled, activeAuthenticationChallenge,
                chipAuthenticationEnabled, chipAuthenticationSkipped, eacEnabled, maxTransceiveLength, maxBlockSize);
    }
}
