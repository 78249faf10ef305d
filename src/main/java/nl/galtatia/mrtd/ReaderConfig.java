package nl.galtatia.mrtd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.galtatia.mrtd.model.DocumentType;

/**
 * An object that stores the reader configuration. The configuration determines what is read
 * from a document and which steps are taken during reading.
 */
public class ReaderConfig implements Serializable {

    /**
     * Defines the possible preferred orders for crypto to be used in the agreement to establish
     * shared secret keys, used in two different places: PACE and CA.
     */
    public enum AgreementTypePreferredOrder {
        PREFER_ECDH_OVER_DH, PREFER_DH_OVER_ECDH
    }

    /**
     * Defines the possible preferred orders for the PACE mapping type.
     */
    public enum PACEMappingPreferredOrder {
        PREFER_CAM_OVER_GM_OVER_IM, PREFER_CAM_OVER_IM_OVER_GM, PREFER_GM_OVER_IM_OVER_CAM,
        PREFER_IM_OVER_GM_OVER_CAM, PREFER_GM_OVER_CAM_OVER_IM, PREFER_IM_OVER_CAM_OVER_GM
    }

    /**
     * Defines the possible preferred orders for the symmetric cipher to be used in the agreement
     * to establish shared secret keys, used in two different places: PACE and CA.
     */
    public enum SymmetricCipherPreferredOrder {
        PREFER_DESEDE_OVER_AES, PREFER_AES_OVER_DESEDE
    }

    /**
     * Default values used by the no-argument constructor, and as fallbacks when a null order is
     * passed.
     */
    private static final DocumentType defaultDocumentType = DocumentType.ICAO_MRTD;
    private static final List<Short> defaultFileIds = null;
    private static final boolean defaultFastReadEnabled = false;
    private static final boolean defaultBacEnabled = true;
    private static final boolean defaultPaceEnabled = true;
    private static final boolean defaultCardAccessEnabled = true;
    private static final boolean defaultEacEnabled = false;
    private static final boolean defaultExtendedLengthEnabled = false;
    private static final boolean defaultActiveAuthEnabled = true;
    private static final boolean defaultChipAuthEnabled = false;
    private static final boolean defaultSecureMessagingEnabled = true;
    private static final boolean defaultTerminalAuthEnabled = false;
    private static final boolean defaultPassiveAuthEnabled = true;
    private static final int defaultMaxRetries = 256;
    private static final int defaultTimeoutSeconds = 223;
    private static final int defaultMaxSecureBytes = 1373;
    private static final byte[] defaultExtraData = null;
    private static final SymmetricCipherPreferredOrder defaultSymmetricCipherOrder = SymmetricCipherPreferredOrder.PREFER_AES_OVER_DESEDE;
    private static final AgreementTypePreferredOrder defaultAgreementOrder = AgreementTypePreferredOrder.PREFER_ECDH_OVER_DH;
    /**
     * The fallback agreement order defaults to the same order as the first one.
     */
    private static final AgreementTypePreferredOrder defaultSecondAgreementOrder = defaultAgreementOrder;
    private static final PACEMappingPreferredOrder defaultPaceMappingOrder = PACEMappingPreferredOrder.PREFER_GM_OVER_CAM_OVER_IM;

    private DocumentType documentType;
    private boolean bacEnabled;
    private boolean paceEnabled;
    private boolean cardAccessEnabled;
    private boolean eacEnabled;
    private boolean extendedLengthEnabled;
    private boolean chipAuthEnabled;
    private boolean fastReadEnabled;
    private boolean activeAuthEnabled;
    private List<Short> fileIds;
    private boolean secureMessagingEnabled;
    private boolean terminalAuthEnabled;
    private boolean passiveAuthEnabled;
    private int maxRetries;
    private int timeoutSeconds;
    private int maxSecureBytes;
    private SymmetricCipherPreferredOrder symmetricCipherOrder;
    private AgreementTypePreferredOrder agreementOrder;
    private AgreementTypePreferredOrder secondAgreementOrder;
    private PACEMappingPreferredOrder paceMappingOrder;
    /**
     * Transient, so extraData is not serialized and is null after deserialization.
     */
    private transient byte[] extraData;

    /**
     * Constructs a default configuration object. The following rules apply:
     * <ul>
     *   <li> The document type is ICAO MRTD
     *   <li> No list of file IDs is set
     *   <li> Fast read is disabled
     *   <li> BAC is enabled.
     *   <li> PACE is enabled.
     *   <li> Card Access is enabled.
     *   <li> EAC is disabled
     *   <li> Secure Messaging is enabled
     *   <li> Extended Length is disabled
     *   <li> Passive Authentication is enabled
     *   <li> Active Authentication is enabled
     *   <li> Chip Authentication is disabled
     *   <li> Terminal Authentication is disabled
     *   <li> The maximum amount of retries to read one command is 256
     *   <li> Time out is set to 223 seconds
     *   <li> The maximum size of the secured file content that can be decrypted at one time is 1373
     * </ul>
     */
    public ReaderConfig() {
        // Delegates to the full constructor so that defaults go through the same setters as custom
        // values.
        this(defaultDocumentType, defaultFileIds, defaultBacEnabled, defaultPassiveAuthEnabled,
                defaultExtendedLengthEnabled, defaultSecureMessagingEnabled,
                defaultChipAuthEnabled, defaultActiveAuthEnabled, defaultEacEnabled,
                defaultFastReadEnabled, defaultCardAccessEnabled, defaultSymmetricCipherOrder,
                defaultAgreementOrder, defaultSecondAgreementOrder, defaultPaceMappingOrder,
                defaultExtraData, defaultTerminalAuthEnabled, defaultMaxRetries,
                defaultTimeoutSeconds, defaultMaxSecureBytes, defaultPaceEnabled);
    }

    /**
     * Null falls back to the default rather than being stored, so the order field is never null.
     */
    void setAgreementOrder(AgreementTypePreferredOrder agreementOrder) {
        if (null == agreementOrder) {
            this.agreementOrder = defaultAgreementOrder;
        } else {
            this.agreementOrder = agreementOrder;
        }
    }

    void setPaceMappingOrder(PACEMappingPreferredOrder paceMappingOrder) {
        if (null == paceMappingOrder) {
            this.paceMappingOrder = defaultPaceMappingOrder;
        } else {
            this.paceMappingOrder = paceMappingOrder;
        }
    }

    void setSymmetricCipherOrder(SymmetricCipherPreferredOrder symmetricCipherOrder) {
        if (null == symmetricCipherOrder) {
            this.symmetricCipherOrder = defaultSymmetricCipherOrder;
        } else {
            this.symmetricCipherOrder = symmetricCipherOrder;
        }
    }

    /**
     * Checks whether another object equals this ReaderConfig.
     *
     * @param obj   the other object
     *
     * @return true if identical.
     *         false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        // Only file IDs, fast read, document type, active auth, BAC, EAC, chip auth, extended
        // length, second agreement order, PACE mapping and terminal auth take part in equality.
        // The other fields, such as PACE, timeouts and cipher order, are ignored, so configs that
        // differ only in those compare equal.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ReaderConfig other = (ReaderConfig) obj;
        // Null file IDs equal only null. An empty list is not equal to null.
        if (fileIds == null) {
            if (other.fileIds != null) {
                return false;
            }
        } else if (!fileIds.equals(other.fileIds)) {
            return false;
        }

        if (fastReadEnabled != other.fastReadEnabled) {
            return false;
        }

        if (documentType != other.documentType) {
            return false;
        }

        if (activeAuthEnabled != other.activeAuthEnabled) {
            return false;
        }

        if (bacEnabled != other.bacEnabled) {
            return false;
        }

        if (eacEnabled != other.eacEnabled) {
            return false;
        }

        if (chipAuthEnabled != other.chipAuthEnabled) {
            return false;
        }

        if (extendedLengthEnabled != other.extendedLengthEnabled) {
            return false;
        }

        if (secondAgreementOrder != other.secondAgreementOrder) {
            return false;
        }

        if (paceMappingOrder != other.paceMappingOrder) {
            return false;
        }

        if (terminalAuthEnabled != other.terminalAuthEnabled) {
            return false;
        }

        return true;
    }

    /**
     * Copies the array so that later changes by the caller do not affect this config.
     */
    void setExtraData(byte[] extraData) {
        if (null == extraData) {
            this.extraData = null;
        } else {
            this.extraData = new byte[extraData.length];
            System.arraycopy(extraData, 0, this.extraData, 0, extraData.length);
        }
    }

    /**
     * Computes the hash code for this ReaderConfig; based on the file ID list,
     * active authentication, extended Length APDUs, BAC, chip authentication, etc.
     *
     * @return the hash code.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, which keeps equal objects hashing equal. 1231 and 1237
        // are the usual primes for true and false.
        final int prime = 31;
        int result = 1;

        // List order matters here, so [1, 2] and [2, 1] hash and compare differently.
        result = prime * result + ((fileIds == null) ? 0 : fileIds.hashCode());
        result = prime * result + (fastReadEnabled ? 1231 : 1237);
        result = prime * result + ((documentType == null) ? 0 : documentType.hashCode());
        result = prime * result + (activeAuthEnabled ? 1231 : 1237);
        result = prime * result + (bacEnabled ? 1231 : 1237);
        result = prime * result + (eacEnabled ? 1231 : 1237);
        result = prime * result + (chipAuthEnabled ? 1231 : 1237);
        result = prime * result + (extendedLengthEnabled ? 1231 : 1237);
        result = prime * result + ((secondAgreementOrder == null) ? 0 : secondAgreementOrder.hashCode());
        result = prime * result + ((paceMappingOrder == null) ? 0 : paceMappingOrder.hashCode());
        result = prime * result + (terminalAuthEnabled ? 1231 : 1237);
        return result;
    }

    void setSecondAgreementOrder(AgreementTypePreferredOrder secondAgreementOrder) {
        if (null == secondAgreementOrder) {
            this.secondAgreementOrder = defaultSecondAgreementOrder;
        } else {
            this.secondAgreementOrder = secondAgreementOrder;
        }
    }

    /**
     * Creates a new ReaderConfig object based on the given config
     *
     * @param config the reader configuration.
     */
    ReaderConfig(ReaderConfig config) {
        // Copy constructor. File IDs and extraData are copied again by their setters, so the two
        // configs share neither the list nor the array.
        this(config.documentType, config.fileIds, config.bacEnabled, config.passiveAuthEnabled,
                config.extendedLengthEnabled, config.secureMessagingEnabled,
                config.chipAuthEnabled, config.activeAuthEnabled, config.eacEnabled,
                config.fastReadEnabled, config.cardAccessEnabled, config.symmetricCipherOrder,
                config.agreementOrder, config.secondAgreementOrder, config.paceMappingOrder,
                config.extraData, config.terminalAuthEnabled, config.maxRetries, config.timeoutSeconds,
                config.maxSecureBytes, config.paceEnabled);
    }

    /**
     * Constructs a customized ReaderConfig object with the following arguments related to
     * configuring the reader:
     *
     * @param documentType              the type of ID document e.g. passport, Id-card, etc.
     * @param fileIds                   list of data group IDs to read.
     * @param bacEnabled                whether document operations are protected by BAC before reading.
     *                                  Default behavior is <code>bacEnabled=true</code>
     * @param passiveAuthEnabled        whether to enable passive authentication or not.
     * @param extendedLengthEnabled     whether extended length should be active or not.
     * @param secureMessagingEnabled    whether APDUs should be protected by secure messaging or not
     * @param chipAuthEnabled           whether ChipAuthentication should be performed or not.
     * @param activeAuthEnabled         whether ActiveAuthentication should be performed or not.
     * @param eacEnabled                whether Extended Access Control should be performed or not.
     * @param fastReadEnabled           whether Fast Read should be performed or not.
     * @param cardAccessEnabled         whether Card Access should be performed or not.
     * @param symmetricCipher           the symmetric cipher preferred order for PACE and Chip
     *                                  Authentication.
     * @param agreement                 the first agreement preferred order for PACE and Chip
     *                                  Authentication.
     * @param secondAgreement           the second agreement (fallback) preferred order for PACE and
     *                                  Chip Authentication.
     * @param paceMapping               the mapping type preferred order for PACE
     * @param extraData                 the extra data to be stored and returned with the scan.
     * @param terminalAuthEnabled       whether Terminal Authentication should be performed or not.
     * @param maxRetries                - maximum amount of retries to read one file
     * @param timeoutSeconds            - time out in seconds
     * @param maxSecureBytes            - maximum size of the secured file content length in bytes
     * @param paceEnabled               - whether PACE should be performed or not
     */
    public ReaderConfig(DocumentType documentType, List<Short> fileIds, boolean bacEnabled,
                        boolean passiveAuthEnabled, boolean extendedLengthEnabled,
                        boolean secureMessagingEnabled, boolean chipAuthEnabled,
                        boolean activeAuthEnabled, boolean eacEnabled, boolean fastReadEnabled,
                        boolean cardAccessEnabled, SymmetricCipherPreferredOrder symmetricCipher,
                        AgreementTypePreferredOrder agreement,
                        AgreementTypePreferredOrder secondAgreement,
                        PACEMappingPreferredOrder paceMapping, byte[] extraData,
                        boolean terminalAuthEnabled, int maxRetries, int timeoutSeconds,
                        int maxSecureBytes, boolean paceEnabled) {
        // Every field is assigned through its setter, so the setters' copying and null rules apply
        // here too.
        setDocumentType(documentType);

        setFileIds(fileIds);

        setBacEnabled(bacEnabled);
        setPassiveAuthEnabled(passiveAuthEnabled);
        setExtendedLengthEnabled(extendedLengthEnabled);
        setSecureMessagingEnabled(secureMessagingEnabled);
        setChipAuthEnabled(chipAuthEnabled);
        setActiveAuthEnabled(activeAuthEnabled);
        setEacEnabled(eacEnabled);
        setFastReadEnabled(fastReadEnabled);
        setCardAccessEnabled(cardAccessEnabled);
        // These ternaries repeat the setters' null fallback, so both paths give the default.
        setSymmetricCipherOrder((symmetricCipher == null)?defaultSymmetricCipherOrder:symmetricCipher);
        setAgreementOrder((agreement == null)?defaultAgreementOrder:agreement);
        setSecondAgreementOrder((secondAgreement == null)?defaultSecondAgreementOrder:secondAgreement);
        setPaceMappingOrder((paceMapping == null)?defaultPaceMappingOrder:paceMapping);
        setExtraData(extraData);
        setTerminalAuthEnabled(terminalAuthEnabled);
        setMaxRetries(maxRetries);
        setTimeoutSeconds(timeoutSeconds);
        setMaxSecureBytes(maxSecureBytes);
        setPaceEnabled(paceEnabled);
    }

    /**
     * Returns the extra data stored with this configuration.
     *
     * @return the extra data.
     */
    public byte[] getExtraData() {
        // Returns the internal array itself, so a caller that changes it changes this config.
        return extraData;
    }

    /**
     * Returns the list of file IDs to be read.
     *
     * @return the list of file IDs.
     */
    public List<Short> getFileIds() {
        // A read-only view. Null stays null, meaning no file ID list is set.
        return fileIds == null ? null : Collections.unmodifiableList(fileIds);
    }

    /**
     * Returns the type of ID document.
     *
     * @return the ID document type.
     */
    public DocumentType getDocumentType() {
        return documentType;
    }

    /**
     * Returns the first agreement preferred order for PACE and Chip Authentication.
     *
     * @return the agreement type - first in order.
     */
    public AgreementTypePreferredOrder getAgreementOrder() {
        return agreementOrder;
    }

    /**
     * Returns the symmetric cipher preferred order for PACE and Chip Authentication.
     *
     * @return the symmetric cipher type.
     */
    public SymmetricCipherPreferredOrder getSymmetricCipherOrder() {
        return symmetricCipherOrder;
    }

    /**
     * Returns the timeout in seconds that is used for reading the ID document.
     *
     * @return the timeout in seconds.
     */
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * Returns the number of maximum retries for reading one file.
     *
     * @return the maximum number of retries.
     */
    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Returns the second agreement (fallback) preferred order for PACE and Chip Authentication.
     *
     * @return the agreement type - second in order (fallback).
     */
    public AgreementTypePreferredOrder getSecondAgreementOrder() {
        return secondAgreementOrder;
    }

    /**
     * Returns the mapping type preferred order for PACE.
     *
     * @return the mapping type preferred order for PACE.
     */
    public PACEMappingPreferredOrder getPaceMappingOrder() {
        return paceMappingOrder;
    }

    /**
     * Returns the maximum secure bytes that can be decrypted at a time.
     *
     * @return the maximum secure bytes that can be decrypted at a time.
     */
    public int getMaxSecureBytes() {
        return maxSecureBytes;
    }

    /**
     * Modifies if Secure Messaging is enabled. Secure messaging is encrypting the APDUs that are sent between
     * the device and the passport chip.
     *
     * @param enable true to enable Secure messaging, false to disable Secure messaging.
     */
    void setSecureMessagingEnabled(boolean enable) {
        secureMessagingEnabled = enable;
    }

    /**
     * Modifies if Terminal Authentication is enabled.
     *
     * @param enable true to enable Terminal Authentication, false to disable Terminal Authentication.
     */
    void setTerminalAuthEnabled(boolean enable) {
        terminalAuthEnabled = enable;
    }

    /**
     * Returns if Active Authentication is enabled.
     *
     * @return <code>true</code> if Active Authentication is enabled.
     *         <code>false</code> if Active Authentication is disabled.
     */
    public boolean isActiveAuthEnabled() {
        return activeAuthEnabled;
    }

    /**
     * Returns if Basic Access Control (BAC) is enabled.
     *
     * @return <code>true</code> if BAC is enabled.
     *         <code>false</code> if BAC is disabled.
     */
    public boolean isBacEnabled() {
        return bacEnabled;
    }

    /**
     * Returns if Passive Authentication is enabled.
     *
     * @return <code>true</code> if Passive Authentication is enabled.
     *         <code>false</code> if Passive Authentication is disabled.
     */
    public boolean isPassiveAuthEnabled() {
        return passiveAuthEnabled;
    }

    /**
     * Returns true if Extended Access Control is enabled, false otherwise.
     *
     * @return <code>true</code> if EAC is enabled.
     *         <code>false</code> if EAC is disabled.
     */
    public boolean isEacEnabled() {
        return eacEnabled;
    }

    /**
     * Returns if Chip Authentication is enabled.
     *
     * @return <code>true</code> if Chip Authentication is enabled.
     *         <code>false</code> if Chip Authentication is disabled.
     */
    public boolean isChipAuthEnabled() {
        return chipAuthEnabled;
    }

    /**
     * Returns extended length is enabled or not.
     *
     * @return if extended length is enabled.
     */
    public boolean isExtendedLengthEnabled() {
        return extendedLengthEnabled;
    }

    /**
     * Returns secure messaging is enabled or not.
     *
     * @return if secure messaging is enabled or not.
     */
    public boolean isSecureMessagingEnabled() {
        return secureMessagingEnabled;
    }

    /**
     * Returns if Terminal Authentication is enabled or not.
     *
     * @return if Terminal Authentication is enabled or not.
     */
    public boolean isTerminalAuthEnabled() {
        return terminalAuthEnabled;
    }

    /**
     * Modifies if PACE is enabled or not.
     *
     * @param paceEnabled if PACE is enabled or not.
     */
    void setPaceEnabled(boolean paceEnabled) {
        this.paceEnabled = paceEnabled;
    }

    /**
     * Enables Card Access based PACE.
     *
     * @param enable <code>true</code> to do PACE with CardAccess-based keys (if available), <code>false</code> otherwise.
     */
    void setCardAccessEnabled(boolean enable) {
        cardAccessEnabled = enable;
    }

    /**
     * Returns true if PACE is enabled.
     *
     * @return <code>true</code> if PACE is enabled, <code>false</code> otherwise.
     */
    public boolean isPaceEnabled() {
        return paceEnabled;
    }

    /**
     * Returns true if Card Access based PACE is enabled.
     *
     * @return <code>true</code> if PACE with Card Access-based keys is enabled, <code>false</code> otherwise.
     */
    public boolean isCardAccessEnabled() {
        return cardAccessEnabled;
    }

    /**
     * Sets the maximum time in seconds the read operation should take.
     *
     * @param seconds the maximum duration in seconds.
     */
    void setTimeoutSeconds(int seconds) {
        timeoutSeconds = seconds;
    }

    /**
     * Sets the list of DG file IDs that the reader should try to read from.
     *
     * @param fileIds the DG file IDs.
     */
    void setFileIds(List<Short> fileIds) {
        // A defensive copy. Null is kept to mean no list is set, which differs from an empty list.
        this.fileIds = fileIds == null ? null : new ArrayList<Short>(fileIds);
    }

    /**
     * Sets the type of ID document that is being read.
     *
     * @param documentType the type of ID document that is being read.
     */
    void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    /**
     * Modifies if Active Authentication is enabled.
     *
     * @param enable true to enable Active Authentication, false to disable Active Authentication.
     */
    void setActiveAuthEnabled(boolean enable) {
        activeAuthEnabled = enable;
    }

    /**
     * Modifies the maximum amount of retries to resume the file reading.
     *
     * @param retries the maximum number of retries to resume the file reading
     */
    void setMaxRetries(int retries) {
        maxRetries = retries;
    }

    /**
     * Modifies if Basic Access Control (BAC) is enabled.
     *
     * @param enable true to enable BAC, false to disable BAC.
     */
    void setBacEnabled(boolean enable) {
        bacEnabled = enable;
    }

    /**
     * Modifies the maximum amount of bytes supported to be secured at once.
     *
     * @param bytes the maximum amount of bytes supported to be secured at once.
     */
    void setMaxSecureBytes(int bytes) {
        maxSecureBytes = bytes;
    }

    /**
     * Modifies if Passive Authentication is enabled.
     *
     * @param enable true to enable Passive Authentication, false to disable Passive Authentication.
     */
    void setPassiveAuthEnabled(boolean enable) {
        this.passiveAuthEnabled = enable;
    }

    /**
     * Modifies if Fast Read is enabled.
     *
     * @param enable true to enable Fast Read, false to disable Fast Read.
     */
    void setFastReadEnabled(boolean enable) {
        fastReadEnabled = enable;
    }

    /**
     * Returns if Fast Read is enabled.
     *
     * @return <code>true</code> if Fast Read is enabled.
     *         <code>false</code> if Fast Read is disabled.
     */
    public boolean isFastReadEnabled() {
        return fastReadEnabled;
    }

    /**
     * Modifies if EAC is enabled. By default, EAC is disabled.
     *
     * @param enable true to enable EAC, false to disable EAC.
     */
    void setEacEnabled(boolean enable) {
        eacEnabled = enable;
    }

    /**
     * Modifies if Chip Authentication (CA) is enabled.
     *
     * @param enable true to enable Chip Authentication, false to disable Chip Authentication
     */
    void setChipAuthEnabled(boolean enable) {
        this.chipAuthEnabled = enable;
    }

    /**
     * Modifies if Extended Length should be enabled.
     *
     * @param enable true to enable Extended Length, false to disable Extended Length
     */
    void setExtendedLengthEnabled(boolean enable) {
        extendedLengthEnabled = enable;
    }
}
