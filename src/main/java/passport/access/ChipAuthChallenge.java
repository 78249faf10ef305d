package passport.access;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import net.sf.scuba.smartcards.CommandAPDU;
import org.jmrtd.Util;

/**
 * An EAC Chip Authentication challenge: the chip key id and OID to use, the terminal's ephemeral
 * public key and a command already wrapped under the session keys that key agreement will give.
 * The chip can only answer that command correctly when it holds the private key of DG14.
 */
public class ChipAuthChallenge {
    private final BigInteger keyId;
    private final String oid;
    private final PublicKey publicKey;
    private final CommandAPDU command;

    /**
     * Stores the parts as given; nothing here checks the key against the OID.
     */
    public ChipAuthChallenge(BigInteger keyId, String oid, PublicKey publicKey, CommandAPDU command) {
        this.keyId = keyId;
        this.oid = oid;
        this.publicKey = publicKey;
        this.command = command;
    }

    /**
     * A challenge made by a server: the public key comes X.509-encoded and the command as its bytes.
     */
    public ChipAuthChallenge(BigInteger keyId, String oid, byte[] encodedPublicKey, byte[] command) {
        // Fails with IllegalArgumentException when the key decodes as neither EC nor DH.
        this(keyId, oid, decodePublicKey(encodedPublicKey), new CommandAPDU(command));
    }

    private static PublicKey decodePublicKey(byte[] encoded) {
        GeneralSecurityException last = null;
        // EC is tried before DH; the first algorithm whose factory accepts the bytes wins.
        for (String algorithm : new String[]{"EC", "DH"}) {
            try {
                return KeyFactory.getInstance(algorithm, Util.getBouncyCastleProvider()).generatePublic(new X509EncodedKeySpec(encoded));
            } catch (GeneralSecurityException e) {
                last = e;
            }
        }
        // Carries only the DH failure as cause, since each failed attempt replaces the one before.
        throw new IllegalArgumentException("Could not decode ephemeral public key", last);
    }

    public BigInteger getKeyId() {
        return keyId;
    }

    public String getOid() {
        return oid;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public CommandAPDU getCommand() {
        return command;
    }
}
