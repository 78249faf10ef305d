package nl.galtatia.mrtd;

import java.security.cert.Certificate;
import java.util.List;

import org.jmrtd.cert.CVCPrincipal;
import org.jmrtd.cert.CardVerifiableCertificate;
import passport.access.KeyMaterial;

/**
 * Finds the terminal key whose certificate chain starts at the CVCA the chip trusts.
 */
final class CertChainBuilder {
    private CertChainBuilder() {
    }

    /**
     * Returns the first terminal whose chain starts with a card-verifiable certificate issued by
     * caReference, or null when terminals is null or nothing matches. Every entry must be a
     * KeyMaterial, or the cast throws.
     */
    static KeyMaterial findKeyMaterial(CVCPrincipal caReference, List terminals) {
        if (terminals == null) {
            return null;
        }
        for (Object terminal : terminals) {
            final KeyMaterial keyMaterial = (KeyMaterial) terminal;
            final Certificate[] chain = keyMaterial.getCertificateChain();
            if (chain == null || chain.length == 0 || !(chain[0] instanceof CardVerifiableCertificate)) {
                continue;
            }
            try {
                // A null caReference throws inside the try, so it matches nothing.
                if (caReference.equals(((CardVerifiableCertificate) chain[0]).getAuthorityReference())) {
                    return keyMaterial;
                }
            } catch (Exception e) {
                // A certificate whose authority cannot be read does not match.
            }
        }
        return null;
    }
}
