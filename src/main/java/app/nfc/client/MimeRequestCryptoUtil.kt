package app.nfc.client

import android.util.Base64
import android.util.Log
import org.jmrtd.Util
import http.body.RequestBody
import java.io.IOException
import java.io.OutputStream
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.Provider
import java.security.PublicKey
import java.security.cert.Certificate
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils
import org.bouncycastle.cms.CMSAlgorithm
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator
import org.bouncycastle.cms.CMSException
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator

/**
 * Contains static utility methods for supporting encryption of MIME parts.
 */
object MimeRequestCryptoUtil {

    private val provider: Provider = Util.getBouncyCastleProvider()

    /**
     * Wraps a [RequestBody] so that its content is encrypted for the given certificate.
     * Without a certificate the part is returned unchanged.
     */
    fun encryptPart(mimeRequestPart: RequestBody, certificate: Certificate?): RequestBody {
        // With no certificate the body is sent unencrypted and its headers are left as they are.
        if (certificate == null) {
            return mimeRequestPart
        }
        return EncryptingMimePart(mimeRequestPart, certificate)
    }

    /**
     * Encrypts an existing [OutputStream] for a provided [PublicKey].
     *
     * @param wrappedStream [OutputStream] to encrypt.
     * @param publicKey public key to use for encryption.
     * @return encrypted [OutputStream]
     * @throws IOException on error.
     */
    @Throws(IOException::class)
    fun openEncryptedStream(wrappedStream: OutputStream?, publicKey: PublicKey?): OutputStream {
        try {
            val gen = CMSEnvelopedDataStreamGenerator()
            // The recipient is identified by a subject key identifier derived from the public key,
            // not by issuer and serial number.
            val keyId = JcaX509ExtensionUtils().createSubjectKeyIdentifier(publicKey).keyIdentifier
            val recipientInfoGenerator = JceKeyTransRecipientInfoGenerator(keyId, publicKey)
            gen.addRecipientInfoGenerator(recipientInfoGenerator.setProvider(provider))
            // Content is encrypted with AES-256-CBC and the content key is key-transported to the
            // one recipient. The returned stream must be closed to finish the CMS structure.
            return gen.open(wrappedStream,
                    JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider(provider).build())
        } catch (e: CMSException) {
            throw IOException("Could not create encrypted output stream", e)
        } catch (e: GeneralSecurityException) {
            throw IOException("Could not create encrypted output stream", e)
        }
    }

    /**
     * Creates a new [OutputStream] that encrypts data for a provided [Certificate].
     *
     * @param wrappedStream [OutputStream] to encrypt.
     * @param certificate certificate to use for encryption.
     * @return encrypting [OutputStream].
     * @throws IOException on error.
     */
    @Throws(IOException::class)
    fun openEncryptedStreamFor(wrappedStream: OutputStream?, certificate: Certificate): OutputStream {
        return openEncryptedStream(wrappedStream, certificate.publicKey)
    }

    /**
     * Takes existing HTTP headers and adjusts the Content-Type to reflect the properties of encryption.
     *
     * @param headers HTTP headers to adjust.
     * @return adjusted headers.
     */
    fun rewriteContentTypes(headers: Map<String, String>): Map<String, String> {
        // A copy is modified, so the caller's map stays unchanged.
        val rewrittenHeaders = HashMap(headers)
        if (headers.containsKey("Content-Type")) {
            val contentType = headers["Content-Type"]
            if (contentType != null) {
                // Plain substring replacement also rewrites parameters or longer types that
                // contain these strings. Other content types pass through unchanged.
                rewrittenHeaders["Content-Type"] = contentType
                        .replace("multipart/mixed", "multipart/encrypted")
                        .replace("application/json", "application/json-encrypted")
            }
        }
        return rewrittenHeaders
    }

    /**
     * Verifies whether the SHA-256 digest of the public key of a provided certificate is present in a list of pins.
     *
     * @param certificate certificate to use for verification.
     * @param pins collection of pins.
     * @return true if pin is matched, or if there are no pins or no certificate to check.
     */
    fun matchesPublicKeyPin(certificate: Certificate?, pins: Collection<String>?): Boolean {
        // If we have no pins configured, any certificate is a match
        if (pins == null || pins.isEmpty()) {
            return true
        }

        // Without a certificate there is nothing to check against the pins
        if (certificate == null) {
            // This returns true when no certificate is given, even with pins configured.
            // verifyCertificate rejects that case before calling here.
            return true
        }

        return try {
            val messageDigest = MessageDigest.getInstance("SHA-256")

            // Flag 0 is Base64.DEFAULT, which appends a line break. The trim below removes it so
            // the result can equal a stored pin exactly.
            val base64 = Base64.encodeToString(messageDigest.digest(certificate.publicKey.encoded), 0)
            val trimmed = base64.trim { it <= ' ' }
            // A pin must be the exact padded Base64 form of the SHA-256 digest of the encoded
            // public key.
            pins.contains(trimmed)
        } catch (e: GeneralSecurityException) {
            Log.w("MimeRequestCryptoUtil", "Pin check failed because of exception", e)
            false
        }
    }

    /**
     * Custom implementation of the [RequestBody] that encrypts the content of a provided [RequestBody].
     *
     * @param part [RequestBody] to encrypt.
     * @param certificate certificate to encrypt content for.
     */
    class EncryptingMimePart(
        private val part: RequestBody,
        private val certificate: Certificate
    ) :
        RequestBody {

        override fun getHeaders(): Map<String, String> {
                // Headers are recomputed from the wrapped part on every read, so later changes to
                // it show through.
                val originalHeaders = part.headers
                return MimeRequestCryptoUtil.rewriteContentTypes(originalHeaders)
            }

        override fun writeTo(outputStream: OutputStream) {
            // use closes the encrypting stream, and with it the underlying outputStream, once the
            // part is written. Closing writes the final CMS block.
            openEncryptedStreamFor(outputStream, certificate).use {
                part.writeTo(it)
                it.flush()
            }
        }
    }
}
