package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Objects

/**
 * Constructor initializing the Document analysis features.
 * Setting null-values is not allowed.
 *
 * @param document the document feature
 * @param faceImage the faceImage feature
 * @param mrz the MRZ feature
 * @param qrCode the QRCode feature
 */
class Features(
  document: Feature,
  faceImage: Feature,
  mrz: Feature,
  qrCode: Feature
) : Serializable {

  /**
   * The four features are declared non-null, so Kotlin callers cannot pass or set null.
   */
  var document = document

  var faceImage = faceImage

  var mrz = mrz

  /**
   * Fixes the JVM accessor names to getQRCode and setQRCode instead of the default getQrCode and
   * setQrCode.
   */
  @get:JvmName("getQRCode")
  @set:JvmName("setQRCode")
  var qrCode = qrCode

  /**
   * Deep copy: each Feature is copied too, so the copy shares no mutable state with this instance.
   */
  internal fun copy(): Features {
    return Features(document.copy(), faceImage.copy(), mrz.copy(), qrCode.copy())
  }

  public override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other == null) {
      return false
    }
    if (other.javaClass != javaClass) {
      return false
    }

    val features = other as Features
    return (document == features.document
        && faceImage == features.faceImage
        && mrz == features.mrz
        && qrCode == features.qrCode)
  }

  public override fun hashCode(): Int {
    return Objects.hash(document, faceImage, mrz, qrCode)
  }

  public override fun toString(): String {
    return "Features [document=$document, faceImage=$faceImage, mrz=$mrz, QRCode=$qrCode]"
  }

  companion object {
    private const val serialVersionUID = 1L
  }
}
