/*
 * Describes one captured VIZ image with its capture mode, quality criteria, detected features, the
 * image itself and any MRZ OCR or QR code reading. copy builds a new instance whose criteria,
 * features and sessions come from their own copy methods, while the Image reference is shared
 * between both instances. equals, hashCode and toString all use the same seven properties, so
 * equal instances hash alike. The JvmName annotations give Java callers accessors spelled with
 * upper-case acronyms, such as getVIZOCRSession.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Objects

/**
 * VIZ image model
 */
class VIZImage internal constructor(
    var description: String?,
    var captureMode: CaptureMode,
    var qualityCriteria: QualityCriteria?,
    var features: Features?,
    var image: Image?,
    @get:JvmName("getVIZOCRSession") @set:JvmName("setVIZOCRSession")
    var vizocrSession: VIZOCRSession?,
    @get:JvmName("getVIZQRCodeSession") @set:JvmName("setVIZQRCodeSession")
    var vizqrCodeSession: VIZQRCodeSession?
) : Serializable {

    internal fun copy(): VIZImage =
        VIZImage(
            description = this.description,
            captureMode = this.captureMode,
            qualityCriteria = this.qualityCriteria?.copy(),
            features = this.features?.copy(),
            image = this.image,
            vizocrSession = this.vizocrSession?.copy(),
            vizqrCodeSession = this.vizqrCodeSession?.copy()
        )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // An exact class match is required rather than an instance check, so a subclass instance
        // never equals a VIZImage, keeping equals symmetric.
        if (other == null || VIZImage::class.java != other.javaClass) {
            return false
        }
        val image1 = other as VIZImage
        return description == image1.description &&
            captureMode == image1.captureMode &&
            qualityCriteria == image1.qualityCriteria &&
            features == image1.features &&
            image == image1.image &&
            vizocrSession == image1.vizocrSession &&
            vizqrCodeSession == image1.vizqrCodeSession
    }

    override fun hashCode(): Int = Objects.hash(description, captureMode, qualityCriteria, features, image, vizocrSession, vizqrCodeSession)

    override fun toString(): String = "VIZImage{, description='$description', captureMode=$captureMode," +
            " qualityCriteria=$qualityCriteria, features=$features, image=$image, " +
            "vizOCRSession=$vizocrSession, vizQRCodeSession=$vizqrCodeSession}"

    companion object {
        private const val serialVersionUID = 1L
    }
}
