package nl.galtatia.mrtd;

import java.util.List;

import result.DocumentNamespace;

/**
 * What one read of a chip does: the document namespace, the access control and authentication
 * protocols to run, the data groups wanted and the transport limits. Built by LdsConfigBuilder.
 */
public class LdsConfig {

    /** Preferred order of the PACE mapping types when the chip offers several. */
    public enum PaceSupportSource {
        PREFER_CAM_OVER_GM_OVER_IM, PREFER_CAM_OVER_IM_OVER_GM, PREFER_GM_OVER_IM_OVER_CAM,
        PREFER_IM_OVER_GM_OVER_CAM, PREFER_GM_OVER_CAM_OVER_IM, PREFER_IM_OVER_CAM_OVER_GM
    }

    /** Preferred key agreement for PACE and chip authentication. */
    public enum AgreementPreference {
        PREFER_ECDH_OVER_DH, PREFER_DH_OVER_ECDH
    }

    /** Preferred symmetric cipher for PACE and chip authentication. */
    public enum CipherPreference {
        PREFER_DESEDE_OVER_AES, PREFER_AES_OVER_DESEDE
    }

    private final DocumentNamespace documentType;
    private final boolean accessControlEnabled;
    private final boolean paceEnabled;
    private final boolean paceRetryEnabled;
    private final boolean sfiEnabled;
    private final boolean comReadableWithoutAccess;
    private final List requestedDataGroups;
    private final boolean activeAuthenticationEnabled;
    private final byte[] activeAuthenticationChallenge;
    private final boolean chipAuthenticationEnabled;
    private final boolean chipAuthenticationSkipped;
    private final boolean eacEnabled;
    private final int maxTransceiveLength;
    private final int maxBlockSize;

    LdsConfig(DocumentNamespace documentType, boolean accessControlEnabled, boolean paceEnabled, boolean paceRetryEnabled,
              boolean sfiEnabled, boolean comReadableWithoutAccess, List requestedDataGroups,
              boolean activeAuthenticationEnabled, byte[] activeAuthenticationChallenge,
              boolean chipAuthenticationEnabled, boolean chipAuthenticationSkipped, boolean eacEnabled,
              int maxTransceiveLength, int maxBlockSize) {
        this.documentType = documentType == null ? DocumentNamespace.ICAO_MRTD : documentType;
        this.accessControlEnabled = accessControlEnabled;
        this.paceEnabled = paceEnabled;
        this.paceRetryEnabled = paceRetryEnabled;
        this.sfiEnabled = sfiEnabled;
        this.comReadableWithoutAccess = comReadableWithoutAccess;
        this.requestedDataGroups = requestedDataGroups;
        this.activeAuthenticationEnabled = activeAuthenticationEnabled;
        this.activeAuthenticationChallenge = activeAuthenticationChallenge;
        this.chipAuthenticationEnabled = chipAuthenticationEnabled;
        this.chipAuthenticationSkipped = chipAuthenticationSkipped;
        this.eacEnabled = eacEnabled;
        this.maxTransceiveLength = maxTransceiveLength;
        this.maxBlockSize = maxBlockSize;
    }

    public DocumentNamespace getDocumentType() {
        return documentType;
    }

    /** Whether BAC (BAP) may be used. */
    public boolean isAccessControlEnabled() {
        return accessControlEnabled;
    }

    public boolean isPaceEnabled() {
        return paceEnabled;
    }

    /** Whether a failed or skipped protocol may be followed by the other one. */
    public boolean isPaceRetryEnabled() {
        return paceRetryEnabled;
    }

    public boolean isSfiEnabled() {
        return sfiEnabled;
    }

    public boolean shouldCheckMac() {
        return true;
    }

    /** When set, BAC is run without first probing whether EF.COM can be read without it. */
    public boolean isComReadableWithoutAccess() {
        return comReadableWithoutAccess;
    }

    /** File identifiers to read; null reads every data group the chip lists. */
    public List getRequestedDataGroups() {
        return requestedDataGroups;
    }

    public boolean isActiveAuthenticationEnabled() {
        return activeAuthenticationEnabled;
    }

    /** The Active Authentication challenge to send; null makes the reader draw a random one. */
    public byte[] getActiveAuthenticationChallenge() {
        return activeAuthenticationChallenge;
    }

    public boolean skipActiveAuthenticationWithoutExtendedLength() {
        return false;
    }

    public boolean isChipAuthenticationEnabled() {
        return chipAuthenticationEnabled;
    }

    public boolean isChipAuthenticationSkipped() {
        return chipAuthenticationSkipped;
    }

    public boolean isEacEnabled() {
        return eacEnabled;
    }

    public boolean isTerminalAuthenticationEnabled() {
        return eacEnabled;
    }

    public PaceSupportSource getPaceSupportSource() {
        return PaceSupportSource.PREFER_GM_OVER_CAM_OVER_IM;
    }

    public AgreementPreference getAgreementPreference() {
        return AgreementPreference.PREFER_ECDH_OVER_DH;
    }

    public CipherPreference getCipherPreference() {
        return CipherPreference.PREFER_AES_OVER_DESEDE;
    }

    public int getMaxTransceiveLength() {
        return maxTransceiveLength;
    }

    public int getMaxBlockSize() {
        return maxBlockSize;
    }

    /** Block size of READ BINARY when the data groups are opened. */
    public int getMaxReadLength() {
        return maxBlockSize;
    }

    /** Chunk size in which data groups are buffered and progress is reported. */
    public int getReadBufferSize() {
        return maxBlockSize;
    }
}
