package result;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;

import net.sf.scuba.smartcards.ResponseAPDU;

/**
 * The terminal side of an EAC Chip Authentication: the key id and OID used, the ephemeral key pair
 * (the private key is null when the challenge came from a server) and the chip's answer to the
 * command wrapped under the new session keys.
 */
public class ChipAuthResult implements Serializable {
    private final BigInteger keyId;
    private final PublicKey pcdPublicKey;
    private final PrivateKey pcdPrivateKey;
    private final String oid;
    private final ResponseAPDU response;

    public ChipAuthResult(BigInteger keyId, PublicKey pcdPublicKey, PrivateKey pcdPrivateKey, String oid, ResponseAPDU response) {
        this.keyId = keyId;
        this.pcdPublicKey = pcdPublicKey;
        this.pcdPrivateKey = pcdPrivateKey;
        this.oid = oid;
        this.response = response;
    }

    public BigInteger getKeyId() {
        return keyId;
    }

    public PublicKey getPcdPublicKey() {
        return pcdPublicKey;
    }

    public PrivateKey getPcdPrivateKey() {
        return pcdPrivateKey;
    }

    public String getOid() {
        return oid;
    }

    public ResponseAPDU getResponse() {
        return response;
    }
}
