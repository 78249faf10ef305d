/*
 * Computes a certificate's pin as the NO_WRAP Base64 of the SHA-256 digest of its encoded public
 * key.
 */
package security.pin

import android.util.Base64

import java.security.MessageDigest
import java.security.cert.Certificate
import java.security.cert.CertificateException

fun Certificate.sha256Pin(): String {
    val publicKey = this.publicKey?.encoded ?: throw CertificateException("No Public key found")
    val sha256 = MessageDigest.getInstance("SHA-256").digest(publicKey)
    return Base64.encodeToString(sha256, Base64.NO_WRAP)
}
