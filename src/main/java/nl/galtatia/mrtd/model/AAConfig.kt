/*
 * Holds an Active Authentication public key with optional digest and signature algorithm names. It
 * is serializable and compared by value, so equality and hashing use all three fields. Its text
 * form shows the key's algorithm and, for RSA keys, the modulus bit length.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable
import java.security.PublicKey
import java.security.interfaces.RSAPublicKey
import java.util.Objects

/** Active Authentication configuration. */
class AAConfig internal constructor(
    val publicKey: PublicKey,
    /** The digest algorithm, if any. */
    val digestAlgorithm: String?,
    /** The signature algorithm, if any. */
    val signatureAlgorithm: String?
) : Serializable {

  /**
   * Builds the key label: an RSA key with a 2048-bit modulus gives "RSA [2048 bit]", while other
   * keys give only the algorithm name.
   */
  private fun getDetailedPublicKeyAlgorithm(publicKey: PublicKey): String {
    var result = publicKey.algorithm
    if (publicKey is RSAPublicKey) {
      result += (" [" + publicKey.modulus.bitLength() + " bit]")
    }
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // The exact class must match, so an instance of a subclass never equals an AAConfig.
    if (other == null || javaClass != other.javaClass) return false
    other as AAConfig
    return digestAlgorithm == other.digestAlgorithm &&
        publicKey == other.publicKey &&
        signatureAlgorithm == other.signatureAlgorithm
  }

  override fun hashCode(): Int {
    return Objects.hash(digestAlgorithm, publicKey, signatureAlgorithm)
  }

  override fun toString(): String {
    return ("AAConfig [publicKey: "
        + getDetailedPublicKeyAlgorithm(publicKey)
        + ", digestAlgorithm: "
        + digestAlgorithm
        + ", signatureAlgorithm: "
        + signatureAlgorithm
        + "]")
  }

  companion object {
    private const val serialVersionUID = -1813854547075831504L
  }
}
