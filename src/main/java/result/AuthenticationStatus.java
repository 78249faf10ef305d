package result;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.model.HashMatchResult;

/**
 * Snapshot of the verification of one read: Active Authentication (AA), EAC Chip Authentication
 * (EACCA), the document signer's signature over the SOD (DS), the chain from the document signer
 * to a trusted CSCA (CS) and the data-group hashes (HT).
 */
public class AuthenticationStatus implements Serializable {

    public enum PresenceStatus {
        UNKNOWN,
        NOT_PRESENT,
        PRESENT_NOT_CHECKED,
        PRESENT_FAILED,
        PRESENT_SUCCEEDED;

        /**
         * Only UNKNOWN and NOT_PRESENT count as absent; a failed check still counts as present.
         */
        public boolean isPresent() {
            return this == PRESENT_NOT_CHECKED || this == PRESENT_FAILED || this == PRESENT_SUCCEEDED;
        }
    }

    public enum FailureReason2 {
        UNKNOWN,
        SUCCEEDED,
        NOT_SUPPORTED,
        PRESENCE_DETECTED,
        SIGNATURE_CHECKED,
        SIGNATURE_FAILURE,
        ALL_HASHES_MATCH,
        HASH_MISMATCH_FAILURE,
        STORED_HASH_NOT_FOUND_FAILURE,
        FOUND_A_CHAIN_SUCCEEDED,
        COULD_NOT_BUILD_CHAIN_FAILURE,
        NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE,
        READ_ERROR_CONFIGURATION_FAILURE,
        READ_ERROR_SOD_FAILURE,
        UNSUPPORTED_DIGEST_ALGORITHM_FAILURE,
        UNSUPPORTED_KEY_TYPE_FAILURE,
        UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE,
        UNEXPECTED_EXCEPTION_FAILURE
    }

    /**
     * Every status and reason starts as UNKNOWN, so a check that never ran reads UNKNOWN rather
     * than NOT_PRESENT.
     */
    private PresenceStatus aa = PresenceStatus.UNKNOWN;
    private FailureReason2 aaReason = FailureReason2.UNKNOWN;
    private ActiveAuthResult aaResult;
    private PresenceStatus eacca = PresenceStatus.UNKNOWN;
    private FailureReason2 eaccaReason = FailureReason2.UNKNOWN;
    private ChipAuthResult eaccaResult;
    private PresenceStatus ds = PresenceStatus.UNKNOWN;
    private FailureReason2 dsReason = FailureReason2.UNKNOWN;
    private PresenceStatus cs = PresenceStatus.UNKNOWN;
    private FailureReason2 csReason = FailureReason2.UNKNOWN;
    /**
     * Never null: empty by default, and setCS maps null to empty. hashResults starts null and may
     * stay so.
     */
    private List<Certificate> certificateChain = Collections.emptyList();
    private PresenceStatus ht = PresenceStatus.UNKNOWN;
    private FailureReason2 htReason = FailureReason2.UNKNOWN;
    private Map<Integer, HashMatchResult> hashResults;

    public AuthenticationStatus() {
    }

    /**
     * Shallow copy. The chain list, hash map and result objects are shared with the source, so
     * changing one changes both.
     */
    public AuthenticationStatus(AuthenticationStatus other) {
        aa = other.aa;
        aaReason = other.aaReason;
        aaResult = other.aaResult;
        eacca = other.eacca;
        eaccaReason = other.eaccaReason;
        eaccaResult = other.eaccaResult;
        ds = other.ds;
        dsReason = other.dsReason;
        cs = other.cs;
        csReason = other.csReason;
        certificateChain = other.certificateChain;
        ht = other.ht;
        htReason = other.htReason;
        hashResults = other.hashResults;
    }

    public boolean isAAPresent() {
        return aa.isPresent();
    }

    public boolean isEACCAPresent() {
        return eacca.isPresent();
    }

    public PresenceStatus getAA() { return aa; }
    public FailureReason2 getAAReason() { return aaReason; }
    public ActiveAuthResult getAAResult() { return aaResult; }
    public PresenceStatus getEACCA() { return eacca; }
    public FailureReason2 getEACCAReason() { return eaccaReason; }
    public ChipAuthResult getEACCAResult() { return eaccaResult; }
    public PresenceStatus getDS() { return ds; }
    public FailureReason2 getDSReason() { return dsReason; }
    public PresenceStatus getCS() { return cs; }
    public FailureReason2 getCSReason() { return csReason; }
    public List<Certificate> getCertificateChain() { return certificateChain; }
    public PresenceStatus getHT() { return ht; }
    public FailureReason2 getHTReason() { return htReason; }
    public Map<Integer, HashMatchResult> getHashResults() { return hashResults; }

    public void setAA(PresenceStatus status, FailureReason2 reason, ActiveAuthResult result) {
        aa = status;
        aaReason = reason;
        aaResult = result;
    }

    public void setEACCA(PresenceStatus status, FailureReason2 reason, ChipAuthResult result) {
        eacca = status;
        eaccaReason = reason;
        eaccaResult = result;
    }

    public void setDS(PresenceStatus status, FailureReason2 reason) {
        ds = status;
        dsReason = reason;
    }

    public void setCS(PresenceStatus status, FailureReason2 reason, List<Certificate> chain) {
        cs = status;
        csReason = reason;
        // Null becomes an empty list, so getCertificateChain never returns null.
        certificateChain = chain == null ? Collections.<Certificate>emptyList() : chain;
    }

    public void setHT(PresenceStatus status, FailureReason2 reason, Map<Integer, HashMatchResult> results) {
        ht = status;
        htReason = reason;
        // Stored as given, null included.
        hashResults = results;
    }

    @Override
    public String toString() {
        // Leaves out the chain, the hash results and the AA and EACCA result objects.
        return "AuthenticationStatus [AA=" + aa + "/" + aaReason + ", EACCA=" + eacca + "/" + eaccaReason
                + ", DS=" + ds + "/" + dsReason + ", CS=" + cs + "/" + csReason + ", HT=" + ht + "/" + htReason + "]";
    }
}
