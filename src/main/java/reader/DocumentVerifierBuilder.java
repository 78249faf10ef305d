package reader;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.crypto.Cipher;

import access.DefaultPassportLogger;
import access.PassportLogger;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.ChipAuthInfoUtil;
import nl.galtatia.mrtd.VerificationRunner;
import nl.galtatia.mrtd.model.HashMatchResult;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.jmrtd.Util;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.PACECAMResult;
import org.jmrtd.protocol.PACEGMMappingResult;
import org.jmrtd.protocol.PACEResult;
import org.jmrtd.protocol.SecureMessagingWrapper;
import passport.access.AuthenticationResult;
import passport.access.DocumentVerifier;
import passport.access.ReaderSession;
import result.DocumentNamespace;
import result.ActiveAuthResult;
import result.AuthenticationStatus;
import result.AuthenticationStatus.FailureReason2;
import result.AuthenticationStatus.PresenceStatus;
import result.ChipAuthResult;

/**
 * Builds the verifier of a read. Passive authentication checks the document signer's signature
 * over the SOD, the chain from the document signer to a CSCA of the trusted stores and the hash
 * of every data group read; Active Authentication and Chip Authentication answers are checked
 * against the chip's keys.
 */
public class DocumentVerifierBuilder {

    public DocumentVerifier build(Collection<TrustedCertStore> trustedCertStores, PassportLogger logger) {
        final Set<TrustAnchor> anchors = new HashSet<>();
        if (trustedCertStores != null) {
            for (TrustedCertStore store : trustedCertStores) {
                anchors.addAll(store.getTrustAnchors());
            }
        }
        return new Verifier(anchors, logger == null ? new DefaultPassportLogger() : logger);
    }

    private static final class Verifier implements DocumentVerifier {
        private final Set<TrustAnchor> anchors;
        private final PassportLogger logger;

        Verifier(Set<TrustAnchor> anchors, PassportLogger logger) {
            this.anchors = Collections.unmodifiableSet(anchors);
            this.logger = logger;
        }

        @Override
        public AuthenticationStatus readDocumentData(DocumentNamespace ns, ReaderSession session, Map dataGroups, SODFile sod,
                                                     ActiveAuthResult aa, ChipAuthResult ca) {
            return new VerificationRunner(this).readDocumentData(ns, session, dataGroups, sod, aa, ca);
        }

        @Override
        public void cancel() {
            // The checks run on data already read and end by themselves.
        }

        /** The document signer's signature over the security object (DS). */
        @Override
        public void performFeatureDetection(SODFile sod, AuthenticationResult result) {
            final X509Certificate signer = sod == null ? null : sod.getDocSigningCertificate();
            if (signer == null) {
                result.setSignatureCheck(PresenceStatus.PRESENT_FAILED, FailureReason2.READ_ERROR_SOD_FAILURE);
                return;
            }
            try {
                final CMSSignedData signedData = new CMSSignedData(unwrapSod(sod.getEncoded()));
                boolean verified = !signedData.getSignerInfos().getSigners().isEmpty();
                for (SignerInformation signerInfo : signedData.getSignerInfos().getSigners()) {
                    verified &= signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(Util.getBouncyCastleProvider()).build(signer));
                }
                if (verified) {
                    result.setSignatureCheck(PresenceStatus.PRESENT_SUCCEEDED, FailureReason2.SIGNATURE_CHECKED);
                } else {
                    result.setSignatureCheck(PresenceStatus.PRESENT_FAILED, FailureReason2.SIGNATURE_FAILURE);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, e);
                result.setSignatureCheck(PresenceStatus.PRESENT_FAILED, FailureReason2.SIGNATURE_FAILURE);
            }
        }

        /** The SOD is the CMS SignedData inside the 0x77 tag. */
        private static byte[] unwrapSod(byte[] encoded) throws java.io.IOException {
            final net.sf.scuba.tlv.TLVInputStream in = new net.sf.scuba.tlv.TLVInputStream(new ByteArrayInputStream(encoded));
            in.readTag();
            in.readLength();
            return in.readValue();
        }

        /** The chain from the document signer to a trusted CSCA (CS), valid when the signer was issued. */
        @Override
        public void verifyDocument(SODFile sod, AuthenticationResult result) {
            final X509Certificate signer = sod == null ? null : sod.getDocSigningCertificate();
            if (signer == null) {
                result.setCertificateCheck(PresenceStatus.PRESENT_FAILED, FailureReason2.READ_ERROR_SOD_FAILURE, null);
                return;
            }
            if (anchors.isEmpty()) {
                result.setCertificateCheck(PresenceStatus.PRESENT_FAILED, FailureReason2.NO_CSCA_TRUST_ANCHORS_FOUND_FAILURE, null);
                return;
            }
            try {
                final CertificateFactory factory = CertificateFactory.getInstance("X.509");
                final CertPath path = factory.generateCertPath(Collections.singletonList(signer));
                final PKIXParameters parameters = new PKIXParameters(anchors);
                parameters.setRevocationEnabled(false);
                parameters.setDate(signer.getNotBefore());
                final TrustAnchor anchor = ((java.security.cert.PKIXCertPathValidatorResult)
                        CertPathValidator.getInstance("PKIX").validate(path, parameters)).getTrustAnchor();
                final List<Certificate> chain = new ArrayList<>();
                chain.add(signer);
                if (anchor.getTrustedCert() != null) {
                    chain.add(anchor.getTrustedCert());
                }
                result.setCertificateCheck(PresenceStatus.PRESENT_SUCCEEDED, FailureReason2.FOUND_A_CHAIN_SUCCEEDED, chain);
            } catch (GeneralSecurityException e) {
                logger.log(Level.INFO, e);
                result.setCertificateCheck(PresenceStatus.PRESENT_FAILED, FailureReason2.COULD_NOT_BUILD_CHAIN_FAILURE,
                        Collections.<Certificate>singletonList(signer));
            }
        }

        /** The hashes of the data groups read against those stored in the SOD (HT). */
        @Override
        public void readSecurityInfos(Map dataGroups, SODFile sod, AuthenticationResult result) {
            if (sod == null) {
                result.setHashCheck(PresenceStatus.PRESENT_FAILED, FailureReason2.READ_ERROR_SOD_FAILURE, null);
                return;
            }
            final MessageDigest digest;
            try {
                digest = MessageDigest.getInstance(sod.getDigestAlgorithm(), Util.getBouncyCastleProvider());
            } catch (NoSuchAlgorithmException e) {
                result.setHashCheck(PresenceStatus.PRESENT_FAILED, FailureReason2.UNSUPPORTED_DIGEST_ALGORITHM_FAILURE, null);
                return;
            }
            final Map<Integer, byte[]> stored = sod.getDataGroupHashes();
            final Map<Integer, HashMatchResult> matches = new TreeMap<>();
            FailureReason2 failure = null;
            for (Object entry : dataGroups.entrySet()) {
                final Integer dgNumber = (Integer) ((Map.Entry) entry).getKey();
                final byte[] bytes = (byte[]) ((Map.Entry) entry).getValue();
                final byte[] storedHash = stored.get(dgNumber);
                if (storedHash == null) {
                    failure = FailureReason2.STORED_HASH_NOT_FOUND_FAILURE;
                    continue;
                }
                final byte[] computed = digest.digest(bytes);
                matches.put(dgNumber, new HashMatchResult(storedHash, computed));
                if (!Arrays.equals(storedHash, computed)) {
                    failure = FailureReason2.HASH_MISMATCH_FAILURE;
                }
            }
            if (failure == null) {
                result.setHashCheck(PresenceStatus.PRESENT_SUCCEEDED, FailureReason2.ALL_HASHES_MATCH, matches);
            } else {
                result.setHashCheck(PresenceStatus.PRESENT_FAILED, failure, matches);
            }
        }

        /** The chip's Active Authentication signature over the challenge (AA). */
        @Override
        public boolean checkActiveAuth(DocumentNamespace ns, ActiveAuthResult aa, AuthenticationResult result) {
            if (aa == null || aa.getInfo() == null || aa.getResponse() == null) {
                return false;
            }
            boolean verified;
            try {
                final PublicKey key = aa.getInfo().getPublicKey();
                if ("RSA".equals(key.getAlgorithm())) {
                    verified = verifyIso9796(key, aa.getInfo().getDigestAlgorithm(), aa.getChallenge(), aa.getResponse());
                } else {
                    final Signature signature = Signature.getInstance(aa.getInfo().getSignatureAlgorithm(), Util.getBouncyCastleProvider());
                    signature.initVerify(key);
                    signature.update(aa.getChallenge());
                    verified = signature.verify(toDer(aa.getResponse()));
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, e);
                verified = false;
            }
            result.setActiveAuthenticationResult(verified ? PresenceStatus.PRESENT_SUCCEEDED : PresenceStatus.PRESENT_FAILED,
                    verified ? FailureReason2.SIGNATURE_CHECKED : FailureReason2.SIGNATURE_FAILURE, aa);
            return verified;
        }

        /**
         * ISO 9796-2 scheme 1 with message recovery: the recovered message M1 and the challenge
         * M2 must hash to the digest in the signature.
         */
        private static boolean verifyIso9796(PublicKey key, String digestAlgorithm, byte[] challenge, byte[] response) throws GeneralSecurityException {
            final Cipher cipher = Cipher.getInstance("RSA/NONE/NoPadding", Util.getBouncyCastleProvider());
            cipher.init(Cipher.DECRYPT_MODE, key);
            final byte[] plain = cipher.doFinal(response);
            final int trailerLength = (plain[plain.length - 1] & 0xFF) == 0xBC ? 1 : 2;
            String algorithm = digestAlgorithm == null ? "SHA-1" : digestAlgorithm;
            if (trailerLength == 2) {
                switch (plain[plain.length - 2] & 0xFF) {
                    case 0x34: algorithm = "SHA-256"; break;
                    case 0x35: algorithm = "SHA-512"; break;
                    case 0x36: algorithm = "SHA-384"; break;
                    case 0x38: algorithm = "SHA-224"; break;
                    default: algorithm = "SHA-1";
                }
            }
            final MessageDigest digest = MessageDigest.getInstance(algorithm, Util.getBouncyCastleProvider());
            final int digestLength = digest.getDigestLength();
            final int end = plain.length - trailerLength;
            final byte[] m1 = Arrays.copyOfRange(plain, 1, end - digestLength);
            final byte[] hash = Arrays.copyOfRange(plain, end - digestLength, end);
            digest.update(m1);
            digest.update(challenge);
            return MessageDigest.isEqual(hash, digest.digest());
        }

        /** ECDSA answers come as plain r || s. */
        private static byte[] toDer(byte[] plain) throws java.io.IOException {
            final int half = plain.length / 2;
            return new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{
                    new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(plain, 0, half))),
                    new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(plain, half, plain.length)))}).getEncoded();
        }

        /**
         * EAC Chip Authentication (EACCA): the chip's answer to the command wrapped under the new
         * session keys must unwrap under keys agreed with the chip's DG14 key. A challenge made
         * elsewhere (no terminal private key) is checked by whoever made it.
         */
        @Override
        public boolean verifySignature(DocumentNamespace ns, ChipAuthResult ca, byte[] dg14, AuthenticationResult result) {
            if (ca == null || ca.getPcdPrivateKey() == null || ca.getResponse() == null || dg14 == null) {
                return false;
            }
            boolean verified;
            try {
                final DG14File dg14File = new DG14File(new ByteArrayInputStream(dg14));
                final ChipAuthenticationPublicKeyInfo keyInfo = ChipAuthInfoUtil.findPublicKeyInfo(ca.getKeyId(), dg14File.getSecurityInfos());
                final PublicKey chipKey = keyInfo.getSubjectPublicKey();
                final String agreement = chipKey.getAlgorithm().startsWith("EC") ? "ECDH" : "DH";
                final byte[] secret = EACCAProtocol.computeSharedSecret(agreement, chipKey, ca.getPcdPrivateKey());
                final SecureMessagingWrapper wrapper = EACCAProtocol.restartSecureMessaging(ca.getOid(), secret, 256, true);
                wrapper.wrap(new CommandAPDU(0, 0xB0, 0x8E, 0, 200));
                final ResponseAPDU plain = wrapper.unwrap(ca.getResponse());
                verified = plain.getSW() == 0x9000;
            } catch (Exception e) {
                logger.log(Level.INFO, e);
                verified = false;
            }
            result.setChipAuthenticationResult(verified ? PresenceStatus.PRESENT_SUCCEEDED : PresenceStatus.PRESENT_FAILED,
                    verified ? FailureReason2.SUCCEEDED : FailureReason2.SIGNATURE_FAILURE, ca);
            return verified;
        }

        /**
         * PACE with Chip Authentication Mapping: the chip's mapping key must be its static chip
         * authentication key (EF.CardSecurity) times the chip authentication data it sent.
         */
        @Override
        public boolean verifyEaccaChallenge(CardSecurityFile cardSecurity, PACEResult pace, AuthenticationResult result) {
            if (!(pace instanceof PACECAMResult) || cardSecurity == null || !(pace.getMappingResult() instanceof PACEGMMappingResult)) {
                return false;
            }
            boolean verified = false;
            try {
                final byte[] caData = ((PACECAMResult) pace).getChipAuthenticationData();
                final PublicKey mappingKey = ((PACEGMMappingResult) pace.getMappingResult()).getPICCMappingPublicKey();
                for (ChipAuthenticationPublicKeyInfo info : cardSecurity.getChipAuthenticationPublicKeyInfos()) {
                    if (info.getSubjectPublicKey() instanceof ECPublicKey && mappingKey instanceof ECPublicKey) {
                        final ECPublicKey chipKey = (ECPublicKey) info.getSubjectPublicKey();
                        verified |= Util.multiply(Util.os2i(caData), chipKey.getW(), chipKey.getParams())
                                .equals(((ECPublicKey) mappingKey).getW());
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO, e);
            }
            result.setChipAuthenticationResult(verified ? PresenceStatus.PRESENT_SUCCEEDED : PresenceStatus.PRESENT_FAILED,
                    verified ? FailureReason2.SUCCEEDED : FailureReason2.SIGNATURE_FAILURE, null);
            return verified;
        }
    }
}
