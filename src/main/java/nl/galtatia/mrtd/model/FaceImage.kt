package nl.galtatia.mrtd.model

import java.io.InputStream
import java.util.Objects

/**
 * An Image that also carries a colour space and a source type; readOnly defaults to true.
 */
open class FaceImage(
  width: Int,
  height: Int,
  mimeType: String,
  /**
   * The color space used by the image.
   */
  val colorSpace: Image.ImageColorSpace,
  /**
   * The source type of the image.
   */
  val source: SourceType,
  stream: InputStream?,
  readOnly: Boolean = true

) : Image(width, height, mimeType, stream, readOnly) {

  /**
   * Constructor.
   *
   * @param width      width of the image
   * @param height     height of the image
   * @param type       data type of the image, converted to its MIME type
   * @param colorSpace the color-space used in the image
   * @param sourceType the source-type of the image
   * @param imageData  the bytes of the image as a stream
   * @param readOnly   whether this field is read-only or not.
   */
  constructor(
    width: Int, height: Int,
    type: Image.ImageDataType,
    colorSpace: Image.ImageColorSpace,
    sourceType: SourceType,
    imageData: InputStream,
    readOnly: Boolean
  ) : this(width, height, Image.toMimeType(type), colorSpace, sourceType, imageData, readOnly)

  enum class SourceType {
    UNSPECIFIED,
    STATIC_PHOTO_UNKNOWN_SOURCE,
    STATIC_PHOTO_DIGITAL_CAM,
    STATIC_PHOTO_SCANNER,
    VIDEO_FRAME_UNKNOWN_SOURCE,
    VIDEO_FRAME_ANALOG_CAM,
    VIDEO_FRAME_DIGITAL_CAM,
    UNKNOWN
  }

  /**
   * is used to compare two FaceImage object
   *
   * @param other the object to compare this Image to.
   * @return a boolean indicating whether the objects are identical.
   */
  public override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    // Both the base Image fields and the exact runtime class must match, so a subclass never
    // equals a plain FaceImage.
    return if ((!super.equals(other)) || other?.javaClass != javaClass) {
      false
    } else {
      val image = other as FaceImage
      // Identity comparison is enough because both fields are enum constants.
      colorSpace === image.colorSpace && source === image.source
    }
  }

  /**
   * Uses only the two added fields, not the Image fields; equal objects still share a hash because
   * equals also compares these two.
   */
  public override fun hashCode() = Objects.hash(colorSpace, source)

  public override fun toString() = "FaceImage[source: $source, colorSpace: $colorSpace]"

  companion object {
    private const val serialVersionUID = 1L
  }
}
