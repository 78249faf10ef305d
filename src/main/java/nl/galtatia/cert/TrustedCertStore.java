package nl.galtatia.cert;

import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A named set of trusted CSCA certificates, the anchors against which the document signer of a
 * chip is checked in passive authentication.
 */
public final class TrustedCertStore {
   private final String name;
   private final List<X509Certificate> certificates;

   public TrustedCertStore(String name, List<X509Certificate> certificates) {
      this.name = name;
      // The list is copied and then wrapped read-only. Later changes to the caller's list do not
      // reach the store, and the getter cannot change it.
      this.certificates = Collections.unmodifiableList(new ArrayList<>(certificates));
   }

   public String getName() {
      return name;
   }

   public List<X509Certificate> getCertificates() {
      return certificates;
   }

   /**
    * The set is built fresh on each call. Passing null sets no name constraints on the anchors.
    */
   public Set<TrustAnchor> getTrustAnchors() {
      Set<TrustAnchor> anchors = new HashSet<>();
      for (X509Certificate certificate : certificates) {
         anchors.add(new TrustAnchor(certificate, null));
      }
      return anchors;
   }

   @Override
   public String toString() {
      return "TrustedCertStore [" + name + ", " + certificates.size() + " certificates]";
   }
}
