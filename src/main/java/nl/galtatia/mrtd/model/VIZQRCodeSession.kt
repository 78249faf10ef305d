/*
 * Holds the type and decoded text of a QR code read from a VIZ image. Both properties are mutable,
 * so copy returns a separate holder that can be changed without affecting the original. Equality
 * and hashing compare type and text only.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Objects

/**
 * VIZQRCodeSession contains the VIZ QR code-specific "OCR" results.
 */
class VIZQRCodeSession(
    @get:JvmName("getQRCodeType") @set:JvmName("setQRCodeType")
    var qrCodeType: QRCodeType,
    @get:JvmName("getQRResult") @set:JvmName("setQRResult")
    var qrResult: String
) : Serializable {
    /**
     * @return a deep copy of the object
     */
    internal fun copy(): VIZQRCodeSession =
        VIZQRCodeSession(this.qrCodeType, this.qrResult)

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || VIZQRCodeSession::class.java != other.javaClass) {
            return false
        }
        val that = other as VIZQRCodeSession
        return qrCodeType == that.qrCodeType &&
            qrResult == that.qrResult
    }

    override fun hashCode(): Int = Objects.hash(qrCodeType, qrResult)

    /**
     * Unlike VIZOCRSession, which masks its MRZ, this prints the decoded QR text in full.
     */
    override fun toString(): String = "VIZQRCodeSession{qrCodeType=$qrCodeType, qrResult='$qrResult'}"

    companion object {
        private const val serialVersionUID = -1L
    }
}
