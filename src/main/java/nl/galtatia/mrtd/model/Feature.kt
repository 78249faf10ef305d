package nl.galtatia.mrtd.model

import java.io.Serializable
import java.util.Objects

/**
 * One analysed feature: whether it is required, where it sits (null when it has no position) and
 * the outcome.
 */
class Feature(
  /**
   * whether the analyzed feature is required or considered optional.
   *
   * @return true if the feature is considered required, false otherwise.
   */
  var isRequired: Boolean,
  /**
   * When a feature has coordinates, it returns the coordinates of the feature.
   * If a feature does not have coordinates (e.g. encoded in a QR), a null value is returned.
   */
  var coordinates: Rect?,
  /**
   * the result of the analysis performed on the feature.
   */
  var result: Result

) : Serializable {

  enum class Result {
    PASSED,
    FAILED,
    DEGRADED
  }

  /**
   * Copies the coordinates rather than sharing them, so changing the copy's Rect leaves this
   * Feature unchanged.
   */
  internal fun copy(): Feature {
    return Feature(isRequired, coordinates?.copy(), result)
  }

  public override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    // Requires the exact same class, which keeps equals symmetric if Feature is ever extended.
    if (other == null || other.javaClass != javaClass) {
      return false
    }

    val feature = other as Feature
    return isRequired == feature.isRequired
        && coordinates == feature.coordinates
        && result == feature.result
  }

  public override fun hashCode(): Int {
    return Objects.hash(isRequired, coordinates, result)
  }

  public override fun toString(): String {
    return "Feature[required=$isRequired, coordinates=$coordinates, result=$result]"
  }

  companion object {
    private const val serialVersionUID = 1L
  }
}
