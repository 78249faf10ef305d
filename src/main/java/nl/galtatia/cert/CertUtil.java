package nl.galtatia.cert;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.jmrtd.Util;

/** Builds {@link TrustedCertStore}s from a keystore or from an ICAO CSCA Master List. */
public final class CertUtil {
   private CertUtil() {
   }

   /** Every certificate entry of the keystore becomes a trusted CSCA. */
   public static TrustedCertStore createTrustedCertStore(String name, KeyStore keyStore) throws GeneralSecurityException {
      List<X509Certificate> certificates = new ArrayList<>();
      // Only X.509 entries are kept. For a key entry, getCertificate gives the first certificate
      // of its chain, and aliases without a certificate yield null and are skipped.
      for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
         Certificate certificate = keyStore.getCertificate(aliases.nextElement());
         if (certificate instanceof X509Certificate) {
            certificates.add((X509Certificate) certificate);
         }
      }
      return new TrustedCertStore(name, certificates);
   }

   /**
    * Reads an ICAO CSCA Master List (CMS SignedData over SEQUENCE { version, SET OF Certificate }),
    * checks its signature with the master list signer certificate given, and trusts its CSCAs.
    */
   public static TrustedCertStore createTrustedCertStore(String name, InputStream masterList, InputStream signerCertificate)
         throws GeneralSecurityException, IOException {
      // The BouncyCastle provider from JMRTD is used for parsing and for signature checks alike.
      CertificateFactory factory = CertificateFactory.getInstance("X.509", Util.getBouncyCastleProvider());
      X509Certificate signer = (X509Certificate) factory.generateCertificate(signerCertificate);
      try {
         CMSSignedData signedData = new CMSSignedData(masterList);
         // The list passes when at least one signer verifies with the given certificate. With no
         // signers, verified stays false and the list is rejected.
         boolean verified = false;
         for (SignerInformation signerInformation : signedData.getSignerInfos().getSigners()) {
            verified |= signerInformation.verify(new JcaSimpleSignerInfoVerifierBuilder()
                  .setProvider(Util.getBouncyCastleProvider()).build(signer));
         }
         if (!verified) {
            throw new GeneralSecurityException("CSCA Master List signature does not verify");
         }
         // The content must be a SEQUENCE whose second element is the SET of certificates; index 1
         // skips the version.
         ASN1Sequence content = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray((byte[]) signedData.getSignedContent().getContent()));
         List<X509Certificate> certificates = new ArrayList<>();
         // Each SET element is re-encoded and parsed by the same factory as the signer
         // certificate.
         for (ASN1Encodable encodable : ASN1Set.getInstance(content.getObjectAt(1))) {
            certificates.add((X509Certificate) factory.generateCertificate(
                  new java.io.ByteArrayInputStream(encodable.toASN1Primitive().getEncoded())));
         }
         return new TrustedCertStore(name, certificates);
      } catch (CMSException | OperatorCreationException e) {
         throw new GeneralSecurityException("Cannot read CSCA Master List", e);
      }
   }

   /** The name the reader UI looks up by reflection for a master list. */
   public static TrustedCertStore getTrustedCertStoreFromMasterList(String name, InputStream masterList, InputStream signerCertificate)
         throws GeneralSecurityException, IOException {
      // Keep this name and signature: a reflective lookup breaks on a rename without a compile
      // error.
      return createTrustedCertStore(name, masterList, signerCertificate);
   }
}
