package bap;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import org.jmrtd.AccessKeySpec;

/**
 * Basic Access Protection key of an ISO 18013 driving licence: the key seed is the first 16 bytes
 * of the SHA-1 hash of the scanned access information (the licence's MRZ line).
 */
public class BapKeySpec implements AccessKeySpec {
    private static final long serialVersionUID = 1L;
    private final String sai;

    public BapKeySpec(String sai) {
        // Rejected here, so getKey, equals and hashCode never meet a null.
        if (sai == null) {
            throw new IllegalArgumentException("Scanned access information is null");
        }
        this.sai = sai;
    }

    public String getSai() {
        return sai;
    }

    @Override
    public String getAlgorithm() {
        return "BAP";
    }

    @Override
    public byte[] getKey() {
        try {
            // The 20-byte SHA-1 of the line's UTF-8 bytes is cut to its first 16 bytes. Each call
            // returns a new array, so a caller may clear it.
            final byte[] hash = MessageDigest.getInstance("SHA-1").digest(sai.getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(hash, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SHA-1 not available", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the access information alone, so two specs built from the same line
        // are interchangeable as map keys.
        return o instanceof BapKeySpec && sai.equals(((BapKeySpec) o).sai);
    }

    @Override
    public int hashCode() {
        return sai.hashCode();
    }
}
