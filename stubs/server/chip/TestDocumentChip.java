package chip;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import net.sf.scuba.data.Gender;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jmrtd.Util;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;

/**
 * Stands in for the NFC chip of an ICAO 9303 eMRTD (a passport with BAC). It is a SCUBA
 * {@link CardService}, the level at which the reader sends its APDUs, so it takes the place of the
 * IsoDep-backed service that a phone's NFC hardware gives.
 *
 * At start it makes its own test CSCA and a document signer certified by it, builds EF.COM, DG1
 * (from the MRZ given), DG2 (a small JPEG face) and an EF.SOD over them. It answers SELECT (applet
 * and EF), READ BINARY (offset or short EF id), GET CHALLENGE and the BAC mutual authentication,
 * after which every APDU goes through 3DES secure messaging, unwrapped and wrapped on the chip side.
 */
public class TestDocumentChip extends CardService {
   private static final byte[] MRTD_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
   private static final Provider BC = Util.getBouncyCastleProvider();
   private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[8]);
   private static final int SW_OK = 0x9000;

   private final SecureRandom random = new SecureRandom();
   private final Map<Short, byte[]> files = new HashMap<>();
   private final SecretKey kEnc;
   private final SecretKey kMac;
   private final X509Certificate cscaCertificate;

   private boolean open;
   private boolean appletSelected;
   private short currentFile = -1;
   private byte[] rndIcc;
   private SecretKey ksEnc;
   private SecretKey ksMac;
   private long ssc;

   /** A chip holding the document of this two-line (TD3) or three-line (TD1) MRZ. */
   public TestDocumentChip(String mrz) throws Exception {
      MRZInfo mrzInfo = new MRZInfo(mrz.replace("\n", ""));
      byte[] keySeed = Util.computeKeySeed(mrzInfo.getDocumentNumber(), mrzInfo.getDateOfBirth(), mrzInfo.getDateOfExpiry(), "SHA-1", true);
      kEnc = Util.deriveKey(keySeed, Util.ENC_MODE);
      kMac = Util.deriveKey(keySeed, Util.MAC_MODE);

      KeyPair cscaKeys = rsaKeyPair();
      KeyPair dsKeys = rsaKeyPair();
      cscaCertificate = certificate("CN=Test CSCA,C=UT", cscaKeys.getPublic(), "CN=Test CSCA,C=UT", cscaKeys.getPrivate(), true);
      X509Certificate dsCertificate = certificate("CN=Test Document Signer,C=UT", dsKeys.getPublic(), "CN=Test CSCA,C=UT", cscaKeys.getPrivate(), false);

      byte[] dg1 = new DG1File(mrzInfo).getEncoded();
      byte[] dg2 = new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(face(mrzInfo.getGender()))))).getEncoded();
      Map<Integer, byte[]> hashes = new TreeMap<>();
      MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
      hashes.put(1, sha256.digest(dg1));
      hashes.put(2, sha256.digest(dg2));
      byte[] sod = new SODFile("SHA-256", "SHA256withRSA", hashes, dsKeys.getPrivate(), dsCertificate).getEncoded();
      byte[] com = new COMFile("1.7", "4.0.0", new int[]{0x61, 0x75}).getEncoded();

      files.put((short) 0x011E, com);
      files.put((short) 0x011D, sod);
      files.put((short) 0x0101, dg1);
      files.put((short) 0x0102, dg2);
   }

   /** The CSCA that signed this chip's document signer, to put in the reader's trust store. */
   public X509Certificate getCscaCertificate() {
      return cscaCertificate;
   }

   /** A keystore with the CSCA certificate as the only trusted entry. */
   public KeyStore getCscaKeyStore() throws Exception {
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      keyStore.load(null, null);
      keyStore.setCertificateEntry("csca", cscaCertificate);
      return keyStore;
   }

   /** Changes one byte of a data group after the SOD was signed, so its hash no longer matches. */
   public void alterDataGroup(int dataGroup) {
      byte[] content = files.get((short) (0x0100 | dataGroup));
      content[content.length - 1] ^= 0x01;
   }

   private static KeyPair rsaKeyPair() throws GeneralSecurityException {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      return generator.generateKeyPair();
   }

   private static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey, boolean ca) throws Exception {
      long now = System.currentTimeMillis();
      JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
            BigInteger.valueOf(now), new Date(now - 86_400_000L), new Date(now + 3_650L * 86_400_000L), new X500Name(subject), key);
      builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
      builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature));
      return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
   }

   private static FaceImageInfo face(Gender gender) throws Exception {
      BufferedImage image = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
      for (int y = 0; y < 64; y++) {
         for (int x = 0; x < 48; x++) {
            image.setRGB(x, y, ((x - 24) * (x - 24) + (y - 28) * (y - 28) < 300) ? 0xE0B090 : 0x4060A0);
         }
      }
      ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
      ImageIO.write(image, "jpg", jpeg);
      byte[] bytes = jpeg.toByteArray();
      return new FaceImageInfo(gender, FaceImageInfo.EyeColor.UNSPECIFIED, 0, FaceImageInfo.HAIR_COLOR_UNSPECIFIED,
            FaceImageInfo.EXPRESSION_UNSPECIFIED, new int[3], new int[3], FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL,
            FaceImageInfo.IMAGE_COLOR_SPACE_RGB24, FaceImageInfo.SOURCE_TYPE_STATIC_PHOTO_DIGITAL_CAM, 0, 0,
            new FaceImageInfo.FeaturePoint[0], 48, 64, new ByteArrayInputStream(bytes), bytes.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
   }

   @Override
   public void open() {
      open = true;
   }

   @Override
   public boolean isOpen() {
      return open;
   }

   @Override
   public byte[] getATR() {
      return new byte[]{0x3B, (byte) 0x88, (byte) 0x80, 0x01};
   }

   @Override
   public void close() {
      open = false;
   }

   @Override
   public boolean isConnectionLost(Exception e) {
      return !open;
   }

   @Override
   public synchronized ResponseAPDU transmit(CommandAPDU command) {
      try {
         if (ksEnc != null && (command.getCLA() & 0x0C) == 0x0C) {
            return wrap(process(unwrap(command)));
         }
         ResponseAPDU response = process(command);
         if (ksEnc != null && command.getINS() != 0x82) {
            // A plain APDU after BAC ends the secure messaging session, as on a real chip.
            ksEnc = null;
            ksMac = null;
         }
         return response;
      } catch (GeneralSecurityException e) {
         ksEnc = null;
         ksMac = null;
         return status(0x6988);
      }
   }

   private ResponseAPDU process(CommandAPDU command) throws GeneralSecurityException {
      switch (command.getINS()) {
         case 0xA4:
            return select(command);
         case 0xB0:
            return readBinary(command);
         case 0x84:
            rndIcc = new byte[8];
            random.nextBytes(rndIcc);
            return new ResponseAPDU(concat(rndIcc, new byte[]{(byte) 0x90, 0x00}));
         case 0x82:
            return mutualAuthenticate(command.getData());
         default:
            return status(0x6D00);
      }
   }

   private ResponseAPDU select(CommandAPDU command) {
      byte[] data = command.getData();
      if (command.getP1() == 0x04) {
         appletSelected = Arrays.equals(data, MRTD_AID);
         return status(appletSelected ? SW_OK : 0x6A82);
      }
      if (data.length != 2 || !appletSelected) {
         return status(0x6A82);
      }
      short fid = (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
      if (!files.containsKey(fid)) {
         return status(0x6A82);
      }
      if (ksEnc == null) {
         return status(0x6982);
      }
      currentFile = fid;
      return status(SW_OK);
   }

   private ResponseAPDU readBinary(CommandAPDU command) {
      int offset;
      if ((command.getP1() & 0x80) != 0) {
         short fid = (short) (0x0100 | (command.getP1() & 0x1F));
         if (!files.containsKey(fid) || ksEnc == null) {
            return status(0x6A82);
         }
         currentFile = fid;
         offset = command.getP2();
      } else {
         // Reads by offset do not check for secure messaging. After a plain APDU has ended the
         // session, the last selected file is still read in plain. A BAC chip refuses that read
         // with 6982.
         offset = (command.getP1() << 8) | command.getP2();
      }
      byte[] content = files.get(currentFile);
      if (content == null) {
         return status(0x6986);
      }
      if (offset >= content.length) {
         return status(0x6B00);
      }
      int length = Math.min(command.getNe() == 0 ? 256 : command.getNe(), content.length - offset);
      return new ResponseAPDU(concat(Arrays.copyOfRange(content, offset, offset + length), new byte[]{(byte) 0x90, 0x00}));
   }

   /** BAC: checks the terminal's cryptogram, answers with the chip's and starts secure messaging. */
   private ResponseAPDU mutualAuthenticate(byte[] data) throws GeneralSecurityException {
      if (rndIcc == null || data.length != 40) {
         return status(0x6700);
      }
      byte[] eIfd = Arrays.copyOf(data, 32);
      if (!Arrays.equals(mac(kMac, Util.pad(eIfd, 8)), Arrays.copyOfRange(data, 32, 40))) {
         return status(0x6300);
      }
      byte[] plain = cipher(Cipher.DECRYPT_MODE, kEnc, eIfd);
      byte[] rndIfd = Arrays.copyOf(plain, 8);
      if (!Arrays.equals(Arrays.copyOfRange(plain, 8, 16), rndIcc)) {
         return status(0x6300);
      }
      byte[] kIfd = Arrays.copyOfRange(plain, 16, 32);
      byte[] kIcc = new byte[16];
      random.nextBytes(kIcc);
      byte[] eIcc = cipher(Cipher.ENCRYPT_MODE, kEnc, concat(rndIcc, rndIfd, kIcc));
      byte[] mIcc = mac(kMac, Util.pad(eIcc, 8));

      byte[] seed = new byte[16];
      for (int i = 0; i < 16; i++) {
         seed[i] = (byte) (kIfd[i] ^ kIcc[i]);
      }
      ksEnc = Util.deriveKey(seed, Util.ENC_MODE);
      ksMac = Util.deriveKey(seed, Util.MAC_MODE);
      ssc = 0;
      for (int i = 4; i < 8; i++) ssc = (ssc << 8) | (rndIcc[i] & 0xFF);
      for (int i = 4; i < 8; i++) ssc = (ssc << 8) | (rndIfd[i] & 0xFF);
      return new ResponseAPDU(concat(eIcc, mIcc, new byte[]{(byte) 0x90, 0x00}));
   }

   /** Checks the MAC of a protected command and gives back the plain command it carries. */
   private CommandAPDU unwrap(CommandAPDU command) throws GeneralSecurityException {
      ssc++;
      byte[] body = command.getData();
      byte[] do87 = new byte[0];
      byte[] do97 = new byte[0];
      byte[] cc = null;
      int i = 0;
      while (i < body.length) {
         int tag = body[i] & 0xFF;
         int[] lengthAndOffset = berLength(body, i + 1);
         int end = lengthAndOffset[1] + lengthAndOffset[0];
         byte[] object = Arrays.copyOfRange(body, i, end);
         if (tag == 0x87) do87 = object;
         else if (tag == 0x97) do97 = object;
         else if (tag == 0x8E) cc = Arrays.copyOfRange(body, lengthAndOffset[1], end);
         i = end;
      }
      byte[] header = {(byte) command.getCLA(), (byte) command.getINS(), (byte) command.getP1(), (byte) command.getP2()};
      byte[] macInput = Util.pad(concat(sscBytes(), Util.pad(header, 8), do87, do97), 8);
      if (cc == null || !Arrays.equals(mac(ksMac, macInput), cc)) {
         throw new GeneralSecurityException("Wrong secure messaging MAC");
      }
      byte[] data = new byte[0];
      if (do87.length > 0) {
         int[] lengthAndOffset = berLength(do87, 1);
         byte[] encrypted = Arrays.copyOfRange(do87, lengthAndOffset[1] + 1, lengthAndOffset[1] + lengthAndOffset[0]);
         try {
            data = Util.unpad(cipher(Cipher.DECRYPT_MODE, ksEnc, encrypted));
         } catch (javax.crypto.BadPaddingException e) {
            throw new GeneralSecurityException(e);
         }
      }
      int ne = do97.length > 0 ? (do97[2] & 0xFF) == 0 ? 256 : do97[2] & 0xFF : 0;
      int cla = command.getCLA() & ~0x0C;
      if (data.length > 0) {
         return ne > 0 ? new CommandAPDU(cla, command.getINS(), command.getP1(), command.getP2(), data, ne)
               : new CommandAPDU(cla, command.getINS(), command.getP1(), command.getP2(), data);
      }
      return ne > 0 ? new CommandAPDU(cla, command.getINS(), command.getP1(), command.getP2(), ne)
            : new CommandAPDU(cla, command.getINS(), command.getP1(), command.getP2());
   }

   /** Protects a response: encrypted data (DO'87'), status (DO'99') and their MAC (DO'8E'). */
   private ResponseAPDU wrap(ResponseAPDU response) throws GeneralSecurityException {
      ssc++;
      byte[] data = response.getData();
      byte[] do87 = new byte[0];
      if (data.length > 0) {
         byte[] encrypted = concat(new byte[]{0x01}, cipher(Cipher.ENCRYPT_MODE, ksEnc, Util.pad(data, 8)));
         do87 = concat(new byte[]{(byte) 0x87}, berLengthBytes(encrypted.length), encrypted);
      }
      byte[] do99 = {(byte) 0x99, 0x02, (byte) response.getSW1(), (byte) response.getSW2()};
      byte[] cc = mac(ksMac, Util.pad(concat(sscBytes(), do87, do99), 8));
      return new ResponseAPDU(concat(do87, do99, new byte[]{(byte) 0x8E, 0x08}, cc, new byte[]{(byte) response.getSW1(), (byte) response.getSW2()}));
   }

   private byte[] sscBytes() {
      byte[] bytes = new byte[8];
      for (int i = 0; i < 8; i++) bytes[i] = (byte) (ssc >>> (56 - 8 * i));
      return bytes;
   }

   private static byte[] cipher(int mode, SecretKey key, byte[] input) throws GeneralSecurityException {
      Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding", BC);
      cipher.init(mode, key, ZERO_IV);
      return cipher.doFinal(input);
   }

   private static byte[] mac(SecretKey key, byte[] paddedInput) throws GeneralSecurityException {
      Mac mac = Mac.getInstance("ISO9797Alg3Mac", BC);
      mac.init(key);
      return mac.doFinal(paddedInput);
   }

   /** {length, offset of the value} of the BER length starting at offset. */
   private static int[] berLength(byte[] bytes, int offset) {
      int first = bytes[offset] & 0xFF;
      if (first < 0x80) return new int[]{first, offset + 1};
      int count = first & 0x7F;
      int length = 0;
      for (int i = 1; i <= count; i++) length = (length << 8) | (bytes[offset + i] & 0xFF);
      return new int[]{length, offset + 1 + count};
   }

   private static byte[] berLengthBytes(int length) {
      if (length < 0x80) return new byte[]{(byte) length};
      if (length < 0x100) return new byte[]{(byte) 0x81, (byte) length};
      return new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length};
   }

   private static ResponseAPDU status(int sw) {
      return new ResponseAPDU(new byte[]{(byte) (sw >> 8), (byte) sw});
   }

   private static byte[] concat(byte[]... parts) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (byte[] part : parts) out.write(part, 0, part.length);
      return out.toByteArray();
   }
}
