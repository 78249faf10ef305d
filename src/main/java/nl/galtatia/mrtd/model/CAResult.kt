/*
 * Stores the result of chip authentication: the key id, the PCD key pair, the protocol OID and the
 * encrypted response APDU. Each object is kept only as its encoded byte array, and every getter
 * builds a new object from those bytes on each call. The key getters use the X.509, ECDH and DH
 * key factories from the Bouncy Castle provider. Both constructors go through the init block; the
 * secondary constructor unpacks an EACCAResult.
 */
package nl.galtatia.mrtd.model

import org.jmrtd.Util

import java.io.Serializable
import java.math.BigInteger
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Arrays
import java.util.Objects
import java.util.logging.Level
import java.util.logging.Logger

import net.sf.scuba.smartcards.ResponseAPDU

import org.jmrtd.protocol.EACCAResult

/**
 * Contains the result of CA.
 */
class CAResult(keyId: BigInteger?, pcdPublicKey: PublicKey?, pcdPrivateKey: PrivateKey?, oid: String?, encryptedResponse: ResponseAPDU?) : Serializable {

    var oid: String? = null
    private var keyIdBytes: ByteArray? = null
    private var pcdPublicKeyBytes: ByteArray? = null
    private var pcdPrivateKeyBytes: ByteArray? = null
    private var encryptedResponseBytes: ByteArray? = null

    init {
        this.oid = oid
        // toByteArray gives two's-complement bytes that the keyId getter turns back into the same
        // value; for example, 255 is stored as 0x00 0xFF.
        keyIdBytes = keyId?.toByteArray()
        // The getters decode these bytes as X.509 and PKCS#8 respectively, so keys in any other
        // encoding come back as null.
        pcdPublicKeyBytes = pcdPublicKey?.encoded
        pcdPrivateKeyBytes = pcdPrivateKey?.encoded
        encryptedResponseBytes = encryptedResponse?.bytes
    }

    constructor(caResult: EACCAResult, oid: String?, encryptedResponse: ResponseAPDU?) : this(caResult.keyId, caResult.pcdPublicKey, caResult.pcdPrivateKey, oid, encryptedResponse)

    /**
     * Compares the stored byte arrays by content, not the objects rebuilt from them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (javaClass != other.javaClass) return false
        val that = other as CAResult
        return Arrays.equals(encryptedResponseBytes, that.encryptedResponseBytes) &&
            Arrays.equals(keyIdBytes, that.keyIdBytes) &&
            oid == that.oid &&
            Arrays.equals(pcdPrivateKeyBytes, that.pcdPrivateKeyBytes)
    }

    var encryptedResponse: ResponseAPDU?
        get() {
            if (encryptedResponseBytes == null) return null
            return ResponseAPDU(encryptedResponseBytes)
        }
        set(value) {
            encryptedResponseBytes = value?.bytes
        }

    var keyId: BigInteger?
        get() {
            if (keyIdBytes == null) return null
            return BigInteger(keyIdBytes)
        }
        set(keyId) {
            keyIdBytes = keyId?.toByteArray()
        }

    /**
     * Tries an ECDH decoding first, then DH. A failed first attempt is logged only at FINE, and if
     * both attempts fail the method logs at SEVERE and returns null.
     */
    fun getPcdPrivateKey(): PrivateKey? {
        if (pcdPrivateKeyBytes == null) return null
        try {
            return ecdhKeyFactory.generatePrivate(PKCS8EncodedKeySpec(pcdPrivateKeyBytes))
        } catch (e: InvalidKeySpecException) {
            LOGGER.log(Level.FINE, "Could not decode private key as ECDH key. Continue trying with DH", e)
        }
        try {
            return dhKeyFactory.generatePrivate(PKCS8EncodedKeySpec(pcdPrivateKeyBytes))
        } catch (e: InvalidKeySpecException) {
            LOGGER.log(Level.SEVERE, "Could not decode private key", e)
        }
        return null
    }

    /**
     * The key is stored even when its format is not PKCS#8, and that case is only logged.
     * getPcdPrivateKey decodes with PKCS#8 specs only.
     */
    fun setPcdPrivateKey(pcdPrivateKey: PrivateKey) {
        pcdPrivateKeyBytes = pcdPrivateKey.encoded
        if ("PKCS#8" != pcdPrivateKey.format) {
            LOGGER.severe("Private key in CAResult is of incompatible type: " + pcdPrivateKey.format)
        }
    }

    var pcdPublicKey: PublicKey?
        get() {
            if (pcdPublicKeyBytes == null) return null
            try {
                return x509KeyFactory.generatePublic(X509EncodedKeySpec(pcdPublicKeyBytes))
            } catch (e: InvalidKeySpecException) {
                LOGGER.log(Level.SEVERE, "Could not decode public key", e)
            }
            return null
        }
        set(pcdPublicKey) {
            pcdPublicKeyBytes = pcdPublicKey?.encoded
        }

    override fun hashCode(): Int {
        return Objects.hash(
            Arrays.hashCode(encryptedResponseBytes),
            Arrays.hashCode(keyIdBytes),
            oid,
            Arrays.hashCode(pcdPrivateKeyBytes),
            Arrays.hashCode(pcdPublicKeyBytes)
        )
    }

    override fun toString(): String {
        val builder = StringBuilder("CAResult [")
        builder.append("keyId=").append(keyId).append(", ")
        builder.append("pcdPublicKey=").append(pcdPublicKey).append(", ")
        // The private key is masked. The public key is rebuilt through its getter, so a decode
        // failure here logs an error and prints null.
        builder.append("pcdPrivateKey=***, ")
        builder.append("oid=").append(oid).append(", ")
        builder.append("encryptedResponseBytes=").append(Arrays.toString(encryptedResponseBytes)).append("]")
        return builder.toString()
    }

    companion object {
        private const val serialVersionUID: Long = 37773234
        private val LOGGER = Logger.getLogger("nl.galtatia")
        /**
         * A missing algorithm throws IllegalStateException while the class is being initialized,
         * which makes CAResult unusable without these three factories.
         */
        private val x509KeyFactory = try {
            KeyFactory.getInstance("X.509", Util.getBouncyCastleProvider())
        } catch (e: NoSuchAlgorithmException) {
            throw IllegalStateException("Could not load x509 key factory", e)
        }
        private val ecdhKeyFactory = try {
            KeyFactory.getInstance("ECDH", Util.getBouncyCastleProvider())
        } catch (e: NoSuchAlgorithmException) {
            throw IllegalStateException("Could not load ecdh key factory", e)
        }
        private val dhKeyFactory = try {
            KeyFactory.getInstance("DH", Util.getBouncyCastleProvider())
        } catch (e: NoSuchAlgorithmException) {
            throw IllegalStateException("Could not load dh key factory", e)
        }
    }
}
