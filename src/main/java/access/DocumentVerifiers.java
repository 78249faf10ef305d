package access;

import nl.galtatia.mrtd.VerificationRunner;
import passport.access.DocumentVerifier;

/**
 * Puts a verifier behind a VerificationRunner, which runs its AA, chip authentication, signature
 * and hash checks in parallel.
 */
public final class DocumentVerifiers {
    private DocumentVerifiers() {
    }

    /**
     * Wrapping is idempotent: a VerificationRunner comes back unchanged, so runners never nest.
     */
    public static DocumentVerifier wrap(DocumentVerifier verifier) {
        // A null verifier fails here with IllegalArgumentException instead of later, during the
        // read.
        if (verifier == null) {
            throw new IllegalArgumentException("Cannot read without a verifier");
        }
        return verifier instanceof VerificationRunner ? verifier : new VerificationRunner(verifier);
    }
}
