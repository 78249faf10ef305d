/*
 * Holds OCR settings (allowed image sizes, whether the default correctness criterion was used,
 * diligence, focus mode and scale mode) as a mutable bean on top of the Timestamped base, which
 * supplies the timestamp. Fields are filled one by one through setters and read back through
 * getters. Equality and hashing combine the base timestamp with every field here. A null
 * allowedSizes and an empty one count as the same value in both equals and hashCode, which keeps
 * the two consistent.
 */
package nl.galtatia.mrtd.model;

import java.util.Set;

public class OCRConfiguration extends Timestamped<OCRConfiguration> {

  /**
   * ID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Set of allowed image sizes.
   */
  private Set<Dimension> allowedSizes;

  /**
   * <p>
   * Was the default correctness criterion used?
   * </p>
   */
  private Boolean defaultCorrectnessCriterionUsed;

  /**
   * <p>
   * Diligence.
   * </p>
   */
  private Integer diligence;

  /**
   * <p>
   * Focus mode.
   * </p>
   */
  private String focusMode;

  /**
   * <p>
   * How to scale.
   * </p>
   */
  private String scaleMode;

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // The base equals rejects null and a different runtime class and compares timestamps, so obj
    // is non-null past this point.
    if (!super.equals(obj)) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final OCRConfiguration other = (OCRConfiguration) obj;
    // Null and empty sets are treated as equal: null against an empty set passes this branch,
    // while null against a set holding one size returns false.
    if (allowedSizes == null || allowedSizes.isEmpty()) {
      if (other.allowedSizes != null && !other.allowedSizes.isEmpty()) {
        return false;
      }
    } else if (other.allowedSizes == null || other.allowedSizes.isEmpty()) {
      // This branch is reached only when this set is non-empty and the other is null or empty, so
      // the check here holds and the objects differ.
      if (allowedSizes != null && !allowedSizes.isEmpty()) {
        return false;
      }
    } else if (!allowedSizes.equals(other.allowedSizes)) {
      return false;
    }
    if (defaultCorrectnessCriterionUsed == null) {
      if (other.defaultCorrectnessCriterionUsed != null) {
        return false;
      }
    } else if (!defaultCorrectnessCriterionUsed.equals(other.defaultCorrectnessCriterionUsed)) {
      return false;
    }
    if (diligence == null) {
      if (other.diligence != null) {
        return false;
      }
    } else if (!diligence.equals(other.diligence)) {
      return false;
    }
    if (focusMode == null) {
      if (other.focusMode != null) {
        return false;
      }
    } else if (!focusMode.equals(other.focusMode)) {
      return false;
    }
    if (scaleMode == null) {
      if (other.scaleMode != null) {
        return false;
      }
    } else if (!scaleMode.equals(other.scaleMode)) {
      return false;
    }
    return true;
  }

  /**
   * @return the allowedSizes
   */
  public Set<Dimension> getAllowedSizes() {
    return allowedSizes;
  }

  /**
   * @return the defaultCorrectnessCriterionUsed
   */
  public Boolean getDefaultCorrectnessCriterionUsed() {
    return defaultCorrectnessCriterionUsed;
  }

  /**
   * @return the diligence
   */
  public Integer getDiligence() {
    return diligence;
  }

  /**
   * @return the focusMode
   */
  public String getFocusMode() {
    return focusMode;
  }

  /**
   * @return the scaleMode
   */
  public String getScaleMode() {
    return scaleMode;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Starting from the base hash brings the timestamp in, matching the super.equals call in
    // equals.
    int result = super.hashCode();
    // Null and empty both map to 0 so objects that equals treats as equal also get the same hash.
    result = prime * result + ((allowedSizes == null || allowedSizes.isEmpty()) ? 0 : allowedSizes.hashCode());
    result = prime * result + ((defaultCorrectnessCriterionUsed == null) ? 0 : defaultCorrectnessCriterionUsed.hashCode());
    result = prime * result + ((diligence == null) ? 0 : diligence.hashCode());
    result = prime * result + ((focusMode == null) ? 0 : focusMode.hashCode());
    result = prime * result + ((scaleMode == null) ? 0 : scaleMode.hashCode());
    return result;
  }

  /**
   * Constructor.
   */
  public OCRConfiguration() {
    // The concrete class goes to Timestamped, which keeps it in a transient field, so it is not
    // serialized and is null after deserialization.
    super(OCRConfiguration.class);
  }

  /**
   * @param allowedSizes
   *          the allowedSizes to set
   */
  public void setAllowedSizes(final Set<Dimension> allowedSizes) {
    // The caller's set is stored by reference, so later changes to it alter equals and hashCode of
    // this object.
    this.allowedSizes = allowedSizes;
  }

  /**
   * @param defaultCorrectnessCriterionUsed
   *          the defaultCorrectnessCriterionUsed to set
   */
  public void setDefaultCorrectnessCriterionUsed(final Boolean defaultCorrectnessCriterionUsed) {
    this.defaultCorrectnessCriterionUsed = defaultCorrectnessCriterionUsed;
  }

  /**
   * @param diligence
   *          the diligence to set
   */
  public void setDiligence(final Integer diligence) {
    this.diligence = diligence;
  }

  /**
   * @param focusMode
   *          the focusMode to set
   */
  public void setFocusMode(final String focusMode) {
    this.focusMode = focusMode;
  }

  /**
   * @param scaleMode
   *          the scaleMode to set
   */
  public void setScaleMode(final String scaleMode) {
    this.scaleMode = scaleMode;
  }

  @Override
  public String toString() {
    // The timestamp from the base class is not part of this text.
    return "OCRConfiguration [allowedSizes=" + allowedSizes + ", defaultCorrectnessCriterionUsed="
        + defaultCorrectnessCriterionUsed + ", diligence=" + diligence + ", focusMode=" + focusMode + ", scaleMode=" + scaleMode
        + "]";
  }

}
