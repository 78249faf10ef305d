/*
 * Performs chip authentication from the terminal side. It picks chip authentication and public key
 * infos from the security infos in order of preference, and runs an ECDH or DH key agreement with
 * the chip's public key. From the shared secret it derives a new secure messaging session, then
 * packages the terminal public key, key id, OID and a command wrapped under that session into a
 * ChipAuthChallenge. The static authenticate methods build that challenge without touching the
 * card. An instance then sends the public key over the existing session and transmits the
 * prewrapped command. The key pair is ephemeral unless PKCS#8 private key bytes are supplied.
 */
package nl.galtatia.mrtd;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.SecureMessagingWrapper;
import org.jmrtd.Util;
import org.jmrtd.APDULevelEACCACapable;
import passport.access.ChipAuthChallenge;

public class ChipAuthenticator {
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.reader");
    /**
     * Used by authenticate, together with the agreement default below, when the caller gives no
     * preference.
     */
    public static final LdsConfig.CipherPreference DEFAULT_CIPHER_PREFERENCE = LdsConfig.CipherPreference.PREFER_DESEDE_OVER_AES;
    public static final LdsConfig.AgreementPreference DEFAULT_AGREEMENT_PREFERENCE = LdsConfig.AgreementPreference.PREFER_ECDH_OVER_DH;

    /**
     * Every KeyFactory and KeyPairGenerator here comes from this BouncyCastle provider.
     */
    private static final Provider PROVIDER = Util.getBouncyCastleProvider();

    private final CardService cardService;
    private final APDULevelEACCACapable sessionState;
    /**
     * The session in place before chip authentication; sendChipAuthApdu sends the public key under
     * it.
     */
    private final SecureMessagingWrapper secureMessaging;

    public ChipAuthenticator(CardService cardService, APDULevelEACCACapable sessionState, SecureMessagingWrapper secureMessaging) {
        this.cardService = cardService;
        this.sessionState = sessionState;
        this.secureMessaging = secureMessaging;
    }

    private static String missingPublicKeyMessage(String oid) {
        return "chipAuthenticationPublicKeyInfo is null for chipAuthenticationInfo with oid " + oid;
    }

    /**
     * Prefers the OID of the chip authentication info. Without one, it maps an ECDH or DH public
     * key OID to the matching 3DES CA OID and returns null for any other. publicKeyInfo must not
     * be null.
     */
    private static String resolveAgreementOid(org.jmrtd.lds.ChipAuthenticationInfo caInfo, org.jmrtd.lds.ChipAuthenticationPublicKeyInfo publicKeyInfo) {
        String oid = caInfo == null ? null : caInfo.getObjectIdentifier();
        if (oid != null) {
            return oid;
        }
        String publicKeyOid = publicKeyInfo.getObjectIdentifier();
        if (org.jmrtd.lds.SecurityInfo.ID_PK_ECDH.equals(publicKeyOid)) {
            return org.jmrtd.lds.SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC;
        }
        if (org.jmrtd.lds.SecurityInfo.ID_PK_DH.equals(publicKeyOid)) {
            return org.jmrtd.lds.SecurityInfo.ID_CA_DH_3DES_CBC_CBC;
        }
        return null;
    }

    /**
     * The pair is generated on the domain parameters of the chip's public key, since the shared
     * secret needs both keys on the same group or curve. Provider or parameter problems become
     * IllegalStateException.
     */
    private static KeyPair generateEphemeralKeyPair(String algorithm, PublicKey publicKey) {
        AlgorithmParameterSpec params = getAgreementParams(algorithm, publicKey);
        KeyPairGenerator keyPairGenerator;
        try {
            keyPairGenerator = KeyPairGenerator.getInstance(algorithm, PROVIDER);
        } catch (NoSuchAlgorithmException nsae) {
            throw new IllegalStateException("Cannot create create EC or DH keypair generator", nsae);
        }
        try {
            keyPairGenerator.initialize(params);
        } catch (InvalidAlgorithmParameterException iape) {
            throw new IllegalStateException("Cannot initialize keypair generator with controlled parameters", iape);
        }
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * Computes the shared secret from the chip key and the terminal private key, and restarts
     * secure messaging with it and the OID. Returns null on failure, which lets
     * authenticateWithKey try its next candidate.
     */
    private static AgreementResult buildAgreementResult(String algorithm, BigInteger agreementKeyId, String agreementOid, PublicKey publicKey, KeyPair keyPair) {
        PrivateKey jcaPrivateKey = keyPair.getPrivate();
        PublicKey jcaPublicKey = keyPair.getPublic();
        SecureMessagingWrapper newSecureMessaging;
        try {
            newSecureMessaging = EACCAProtocol.restartSecureMessaging(agreementOid,
                    EACCAProtocol.computeSharedSecret(algorithm, publicKey, jcaPrivateKey), 256, true);
        } catch (GeneralSecurityException gse) {
            LOGGER.log(Level.WARNING, "Exception generating CAParameters: ", gse);
            return null;
        }
        // The fixed command is wrapped now, under the new session, and stored in the challenge;
        // sendChipAuthApdu transmits it only after the public key.
        CommandAPDU ssc = newSecureMessaging.wrap(new CommandAPDU(0, 176, 142, 0, 200));
        ChipAuthChallenge challenge = new ChipAuthChallenge(agreementKeyId, agreementOid, jcaPublicKey, ssc);
        return new AgreementResult(challenge, jcaPrivateKey);
    }

    /**
     * Returns null after a warning when the public key info or its subject key is missing; the
     * messages are built only if logged. It throws IllegalArgumentException for an unknown or
     * non-ECDH/DH algorithm or for undecodable key bytes, which ends the search in
     * authenticateWithKey.
     */
    private static AgreementResult performKeyAgreement(byte[] privateKeyBytes, org.jmrtd.lds.ChipAuthenticationPublicKeyInfo agreementPublicKeyInfo, org.jmrtd.lds.ChipAuthenticationInfo chipAuthInfo) {
        String agreementOid = chipAuthInfo == null ? null : chipAuthInfo.getObjectIdentifier();
        if (agreementPublicKeyInfo == null) {
            LOGGER.log(Level.WARNING, () -> missingPublicKeyMessage(agreementOid));
            return null;
        }

        PublicKey publicKey = agreementPublicKeyInfo.getSubjectPublicKey();
        if (publicKey == null) {
            LOGGER.log(Level.WARNING, () -> missingSubjectKeyMessage(agreementOid));
            return null;
        }

        String requestedOid = resolveAgreementOid(chipAuthInfo, agreementPublicKeyInfo);
        // The algorithm comes from the resolved OID, so a fallback without a chip authentication
        // info still maps to ECDH or DH.
        String algorithm = org.jmrtd.lds.ChipAuthenticationInfo.toKeyAgreementAlgorithm(requestedOid);
        if (algorithm == null) {
            throw new IllegalArgumentException("Unknown agreement algorithm");
        }
        if (!("ECDH".equals(algorithm) || "DH".equals(algorithm))) {
            throw new IllegalArgumentException("Unsupported agreement algorithm, expected ECDH or DH, found " + algorithm);
        }

        String keyAlgorithm = publicKey.getAlgorithm();
        // An EC key under a DH OID is handled as ECDH, going by the key rather than the info.
        if ("DH".equals(algorithm) && keyAlgorithm != null && keyAlgorithm.startsWith("EC")) {
            LOGGER.log(Level.INFO, "Inconsistency between ChipAuthenticationInfo and ChipAuthenticationPublicKeyInfo");
            algorithm = "ECDH";
        }

        BigInteger keyId = agreementPublicKeyInfo.getKeyId();
        // Without key bytes a fresh ephemeral pair is made. With them, the PKCS#8 key is decoded
        // and its public half is computed by derivePublicKey.
        if (privateKeyBytes == null) {
            KeyPair keyPair = generateEphemeralKeyPair(algorithm, publicKey);
            return buildAgreementResult(algorithm, keyId, requestedOid, publicKey, keyPair);
        }

        try {
            KeyFactory keyFactory = KeyFactory.getInstance(algorithm, PROVIDER);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
            PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
            PublicKey derivedPublicKey = derivePublicKey(algorithm, privateKey);
            KeyPair keyPair = new KeyPair(derivedPublicKey, privateKey);
            return buildAgreementResult(algorithm, keyId, requestedOid, publicKey, keyPair);
        } catch (GeneralSecurityException gse) {
            throw new IllegalArgumentException("Could not decode private key");
        }
    }

    /**
     * With a chip authentication info, the public key info must match its key id. Without one, any
     * public key info is chosen by agreement preference.
     */
    private static org.jmrtd.lds.ChipAuthenticationPublicKeyInfo selectChipAuthInfo(org.jmrtd.lds.ChipAuthenticationInfo chipAuthInfo, Collection securityInfos,
                                                        LdsConfig.AgreementPreference agreementPreference) {
        if (chipAuthInfo != null) {
            return ChipAuthInfoUtil.findPublicKeyInfo(chipAuthInfo.getKeyId(), securityInfos);
        }
        return ChipAuthInfoUtil.selectPublicKeyInfo(securityInfos, agreementPreference);
    }

    private static String missingSubjectKeyMessage(String oid) {
        return "Subject public key is null for chipAuthenticationInfo with oid " + oid;
    }

    /**
     * Casts the chip's key to the matching interface, so a key of the other type throws
     * ClassCastException. Returns null for any other algorithm.
     */
    private static AlgorithmParameterSpec getAgreementParams(String agreementAlg, PublicKey publicKey) {
        if ("DH".equals(agreementAlg)) {
            return ((DHPublicKey) publicKey).getParams();
        } else if ("ECDH".equals(agreementAlg)) {
            return ((ECPublicKey) publicKey).getParams();
        }

        return null;
    }

    public static AgreementResult authenticate(Collection securityInfos) {
        return authenticateWithPreferences(securityInfos, DEFAULT_CIPHER_PREFERENCE, DEFAULT_AGREEMENT_PREFERENCE);
    }

    public static AgreementResult authenticateWithPreferences(Collection securityInfos,
                                                              LdsConfig.CipherPreference cipherPreference,
                                                              LdsConfig.AgreementPreference agreementPreference) {
        return authenticateWithKey(securityInfos, cipherPreference, agreementPreference, null);
    }

    /**
     * Tries each chip authentication info in preference order and stops at the first non-null
     * result. If none succeeds, or there are none, one more attempt runs without an info. May
     * return null; exceptions from performKeyAgreement propagate at once.
     */
    public static AgreementResult authenticateWithKey(Collection securityInfos,
                                                      LdsConfig.CipherPreference cipherPreference,
                                                      LdsConfig.AgreementPreference agreementPreference,
                                                      byte[] privateKeyBytes) {
        AgreementResult result = null;
        List<org.jmrtd.lds.ChipAuthenticationInfo> chipAuthInfos = (List<org.jmrtd.lds.ChipAuthenticationInfo>) ChipAuthInfoUtil.sortByPreference(
                ChipAuthInfoUtil.getChipAuthenticationInfos(securityInfos), cipherPreference, agreementPreference);
        for (Iterator<org.jmrtd.lds.ChipAuthenticationInfo> it = chipAuthInfos.iterator(); it.hasNext();) {
            org.jmrtd.lds.ChipAuthenticationInfo chipAuthInfo = it.next();
            result = performKeyAgreement(privateKeyBytes,
                    selectChipAuthInfo(chipAuthInfo, securityInfos, agreementPreference),
                    chipAuthInfo);
            if (result != null) {
                break;
            }
        }
        if (result == null) {
            result = performKeyAgreement(privateKeyBytes,
                    selectChipAuthInfo(null, securityInfos, agreementPreference),
                    null);
        }
        return result;
    }

    /**
     * Recomputes the public key on the private key's own parameters. For DH y = g^x mod p: with p
     * = 23, g = 5 and x = 6, 5^6 = 15625 and 15625 mod 23 = 8. For ECDH the public point is s
     * times the curve generator. Other algorithms throw NoSuchAlgorithmException if the provider
     * lacks them, otherwise IllegalArgumentException.
     */
    public static PublicKey derivePublicKey(String algorithm, PrivateKey privateKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm, PROVIDER);
        if ("DH".equals(algorithm)) {
            DHPrivateKey dhPrivateKey = (DHPrivateKey) privateKey;
            DHParameterSpec params = dhPrivateKey.getParams();
            BigInteger publicValue = params.getG().modPow(dhPrivateKey.getX(), params.getP());
            DHPublicKeySpec publicKeySpec = new DHPublicKeySpec(publicValue, params.getP(), params.getG());
            return keyFactory.generatePublic(publicKeySpec);
        } else if ("ECDH".equals(algorithm)) {
            ECPrivateKey ecPrivateKey = (ECPrivateKey) privateKey;
            ECParameterSpec params = ecPrivateKey.getParams();
            ECPoint publicW = Util.multiply(ecPrivateKey.getS(), ecPrivateKey.getParams().getGenerator(), params);
            ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(publicW, params);
            return keyFactory.generatePublic(publicKeySpec);
        } else {
            throw new IllegalArgumentException("Unsupported agreement algorithm");
        }
    }

    /**
     * Pairs the challenge to send with the terminal private key used in the agreement, so the
     * caller can keep the key with its result.
     */
    public static class AgreementResult {
        private final ChipAuthChallenge challenge;
        private final PrivateKey privateKey;

        public AgreementResult(ChipAuthChallenge challenge, PrivateKey privateKey) {
            this.challenge = challenge;
            this.privateKey = privateKey;
        }

        public ChipAuthChallenge getChallenge() {
            return challenge;
        }

        public PrivateKey getPrivateKey() {
            return privateKey;
        }
    }

    /**
     * The public key goes first, under the existing secure messaging. The command is then
     * transmitted as is through the card service, because it is already wrapped under the new
     * session.
     */
    public ResponseAPDU sendChipAuthApdu(BigInteger agreementKeyId,
                                         String agreementOid,
                                         PublicKey publicKey,
                                         CommandAPDU ssc) throws CardServiceException {
        EACCAProtocol.sendPublicKey(sessionState, secureMessaging,
                agreementOid, agreementKeyId, publicKey);
        return cardService.transmit(ssc);
    }

    /**
     * Unpacks a challenge built by buildAgreementResult or supplied by a challenge source.
     */
    public ResponseAPDU sendChipAuthChallenge(ChipAuthChallenge challenge) throws CardServiceException {
        return sendChipAuthApdu(challenge.getKeyId(), challenge.getOid(), challenge.getPublicKey(), challenge.getCommand());
    }
}
