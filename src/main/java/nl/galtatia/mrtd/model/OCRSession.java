package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * <p>
 * Data of an OCR session: the scanned MRZ, its type and optionally its image.
 * </p>
 * 
 */
public class OCRSession implements Serializable {

  private static final long serialVersionUID = -1L;

  /**
   * See {@link #getMRZ()}.
   */
  private String mrz;

  /**
   * See {@link #getMRZImage()}.
   */
  private Image mrzImage;

  /**
   * See {@link #getMRZType()}.
   */
  MRZType mrzType;

  /**
   * <p>
   * Creates an OCR session based on the given MRZ string.
   * </p>
   * 
   * @param type
   *          the MRZ type, not null.
   * @param mrz
   *          MRZ string.
   * @param mrzImage optional image of the OCRd MRZ
   * @return Creates an OCR session based from the given MRZ.
   */
  public static OCRSession withMRZ(final MRZType type, final String mrz, final Image mrzImage) {

    // Both type and MRZ must be non-null. The length check ignores newlines and surrounding
    // whitespace, but the MRZ is stored exactly as given.
    Objects.requireNonNull(type, "Type should not be null.");
    Objects.requireNonNull(mrz, "The mrz should not be null.");

    if (!type.hasProperLength(mrz.replace("\n", "").trim())) {
      throw new IllegalArgumentException("MRZ type " + type.name() + "Should be " + type.getLength()
                                         + " long excluding " + (type.getNumberOfLines() - 1) + " newlines");
    }

    final OCRSession s = new OCRSession();
    s.mrzType = type;
    s.mrz = mrz;
    s.mrzImage = mrzImage;
    return s;
  }

  /**
   * <p>
   * Creates a copy.
   * </p>
   * 
   * @return copy of this object
   */
  OCRSession copy() {
    // Shallow copy: the MRZ string and image are shared with the original.
    final OCRSession s = new OCRSession();
    s.mrzType = mrzType;
    s.mrz = mrz;
    s.mrzImage = mrzImage;

    return s;
  }

  /**
   * <p>
   * MRZ.
   * </p>
   * 
   * @return MRZ string
   */
  public String getMRZ() {
    return mrz;
  }

  /**
   * <p>
   * Image of the OCR-ed MRZ.
   * </p>
   * 
   * @return image, or null if not present
   */
  public Image getMRZImage() {
    return mrzImage;
  }

  /**
   * <p>
   * MRZType of the scanned MRZ.
   * </p>
   * 
   * @return the MRZ type
   */
  public MRZType getMRZType() {
    return mrzType;
  }

}
