package passport.access;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * A terminal's private key with its card-verifiable certificate chain, for EAC Terminal
 * Authentication.
 */
public interface KeyMaterial {
    /**
     * The key Terminal Authentication signs with; it goes together with the chain returned below.
     */
    PrivateKey getPrivateKey();

    Certificate[] getCertificateChain();
}
