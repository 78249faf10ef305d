/*
 * Builds AES-CBC ciphers and HMAC-SHA256 MACs whose key is derived from the version string passed
 * in. The encrypting side and the decrypting side must pass the identical string, or the derived
 * keys differ.
 */
package passport.nfc

import org.jmrtd.Util

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.Provider

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CipherFactory {

    /**
     * The cipher and the key digest use this Bouncy Castle provider. createMac does not pass it.
     */
    private val SC_PROVIDER: Provider = Util.getBouncyCastleProvider()

    // The key is the SHA-256 hash of a fixed prefix followed by the app version
    private fun deriveKey(versionNameAndCode: String): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256", SC_PROVIDER)
        val s = "wIFREqUSrEEfmOLlseGBhCgsBqEPjwdk-${versionNameAndCode}"
        return s.toByteArray(StandardCharsets.UTF_8).let(digest::digest)
    }

    fun createCipher(mode: Int, versionNameAndCode: String): Cipher {
        val keyBytes = deriveKey(versionNameAndCode)
        // SHA-256 gives 32 bytes, so the cipher runs as AES-256.
        val keySpec = SecretKeySpec(keyBytes, "AES")
        val transformation = "AES/CBC/PKCS7Padding"

        return Cipher.getInstance(transformation, SC_PROVIDER).apply {
            // The 16-byte IV matches the AES block size. It is the same on every call, so
            // decryption needs only the same mode and version string.
            init(
                mode,
                keySpec,
                IvParameterSpec(ByteArray(16))
            )
        }
    }

    fun createMac(versionNameAndCode: String): Mac {
        val keyBytes = deriveKey(versionNameAndCode)
        val keySpec = SecretKeySpec(keyBytes, "HmacSHA256")
        val algorithm = "HmacSHA256"

        // The MAC is taken from the default provider, since no provider is passed here.
        return Mac.getInstance(algorithm).apply {
            init(keySpec)
        }
    }
}
