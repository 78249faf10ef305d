package result;

import java.io.Serializable;
import java.security.PublicKey;

/**
 * What is needed to run and check Active Authentication: the chip's public key (DG15, eDL DG13)
 * and the digest and signature algorithms (null when the chip does not name them).
 */
public class ActiveAuthInfo implements Serializable {
    /**
     * PublicKey extends Serializable through Key.
     */
    private final PublicKey publicKey;
    /**
     * A null digest makes RSA checks fall back to SHA-1 for a one-byte trailer. A null signature
     * algorithm fails non-RSA checks.
     */
    private final String digestAlgorithm;
    private final String signatureAlgorithm;

    public ActiveAuthInfo(PublicKey publicKey, String digestAlgorithm, String signatureAlgorithm) {
        this.publicKey = publicKey;
        this.digestAlgorithm = digestAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }
}
