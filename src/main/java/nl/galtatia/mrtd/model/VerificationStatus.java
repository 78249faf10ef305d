package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The verdicts of the chip checks: active authentication (AA), EAC chip authentication (EACCA),
 * the document signer signature (DS), the CSCA chain of the document signer (CS) and the
 * data-group hashes (HT), each with a reason and, where there is one, its detail.
 */
public class VerificationStatus implements Serializable {
   /**
    * Kept fixed so serialized instances stay readable while the fields remain compatible.
    */
   private static final long serialVersionUID = 1L;

   public enum Verdict {
      /** Not known yet. */
      UNKNOWN,
      /** The document does not have this feature. */
      NOT_PRESENT,
      /** Present, but the check was not asked for. */
      PRESENT_NOT_CHECKED,
      /** Present, but the check could not be carried out. */
      PRESENT_NOT_PERFORMED,
      /**
       * Present and checked, but the check failed.
       */
      PRESENT_FAILED,
      /**
       * Present and checked, and the check passed.
       */
      PRESENT_SUCCEEDED
   }

   public enum ReasonCode {
      UNKNOWN,
      SUCCEEDED,
      NOT_SUPPORTED,
      NO_VERIFIER,
      INSUFFICIENT_CREDENTIALS,
      PRESENCE_DETECTED,
      USING_ALTERNATIVE_CONTROL,
      SIGNATURE_CHECKED,
      SIGNATURE_FAILURE,
      ALL_HASHES_MATCH,
      HASH_MISMATCH_FAILURE,
      STORED_HASH_NOT_FOUND_FAILURE,
      FOUND_A_CHAIN_SUCCEEDED,
      COULD_NOT_BUILD_CHAIN_FAILURE,
      NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE,
      CERTIFICATE_EXPIRED,
      NON_MATCH_ALERT,
      READ_ERROR_CONFIG_FAILURE,
      READ_ERROR_CONFIGURATION_FAILURE,
      READ_ERROR_SOD_FAILURE,
      UNSUPPORTED_DIGEST_ALGORITHM_FAILURE,
      UNSUPPORTED_KEY_TYPE_FAILURE,
      UNSUPPORTED_SIGNATURE_ALGORITHM_FAILURE,
      UNEXPECTED_EXCEPTION_FAILURE
   }

   /**
    * Every verdict and reason starts as UNKNOWN until its setter runs. The detail results and
    * hashResults stay null until then, and the chain stays empty.
    */
   private Verdict aa = Verdict.UNKNOWN;
   private ReasonCode aaReason = ReasonCode.UNKNOWN;
   private ActiveAuthenticationResult aaResult;
   private Verdict eacca = Verdict.UNKNOWN;
   private ReasonCode eaccaReason = ReasonCode.UNKNOWN;
   private CAResult eaccaResult;
   private Verdict ds = Verdict.UNKNOWN;
   private ReasonCode dsReason = ReasonCode.UNKNOWN;
   private Verdict cs = Verdict.UNKNOWN;
   private ReasonCode csReason = ReasonCode.UNKNOWN;
   private List<Certificate> certificateChain = Collections.emptyList();
   private Verdict ht = Verdict.UNKNOWN;
   private ReasonCode htReason = ReasonCode.UNKNOWN;
   private Map<Integer, HashMatchResult> hashResults;

   public Verdict getAA() { return aa; }
   public ReasonCode getAAReason() { return aaReason; }
   public ActiveAuthenticationResult getAAResult() { return aaResult; }
   public Verdict getEACCA() { return eacca; }
   public ReasonCode getEACCAReason() { return eaccaReason; }
   public CAResult getEACCAResult() { return eaccaResult; }
   public Verdict getDS() { return ds; }
   public ReasonCode getDSReason() { return dsReason; }
   public Verdict getCS() { return cs; }
   public ReasonCode getCSReason() { return csReason; }
   public List<Certificate> getCertificateChain() { return certificateChain; }
   public Verdict getHT() { return ht; }
   public ReasonCode getHTReason() { return htReason; }
   public Map<Integer, HashMatchResult> getHashResults() { return hashResults; }

   /** The CSCA certificate (last of the chain) was found in the trust store. */
   public boolean isCSPresent() {
      // True only for PRESENT_SUCCEEDED; a failed, unchecked or unknown CS gives false.
      return cs == Verdict.PRESENT_SUCCEEDED;
   }

   /**
    * Each setter replaces the verdict, reason and detail together, so passing a null detail clears
    * the earlier one.
    */
   public void setAA(Verdict verdict, ReasonCode reason, ActiveAuthenticationResult result) {
      this.aa = verdict;
      this.aaReason = reason;
      this.aaResult = result;
   }

   public void setEACCA(Verdict verdict, ReasonCode reason, CAResult result) {
      this.eacca = verdict;
      this.eaccaReason = reason;
      this.eaccaResult = result;
   }

   public void setDS(Verdict verdict, ReasonCode reason) {
      this.ds = verdict;
      this.dsReason = reason;
   }

   public void setCS(Verdict verdict, ReasonCode reason, List<Certificate> chain) {
      this.cs = verdict;
      this.csReason = reason;
      // A null chain becomes an empty list, so getCertificateChain never returns null.
      this.certificateChain = chain == null ? Collections.<Certificate>emptyList() : chain;
   }

   public void setHT(Verdict verdict, ReasonCode reason, Map<Integer, HashMatchResult> results) {
      this.ht = verdict;
      this.htReason = reason;
      this.hashResults = results;
   }

   @Override
   public String toString() {
      // Shows only the verdicts and reasons; the detail results, the chain and the hash map are
      // left out.
      return "VerificationStatus [AA=" + aa + "/" + aaReason + ", EACCA=" + eacca + "/" + eaccaReason
            + ", DS=" + ds + "/" + dsReason + ", CS=" + cs + "/" + csReason + ", HT=" + ht + "/" + htReason + "]";
   }
}
