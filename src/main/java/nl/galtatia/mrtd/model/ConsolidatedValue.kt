/*
 * Holds one candidate value with its confidence score and its source, and replaces them only with
 * a more confident candidate. Confidence and source change only through the constructor or
 * consolidate.
 */
package nl.galtatia.mrtd.model

import java.io.Serializable

class ConsolidatedValue<T : Serializable?>() : Serializable {
  enum class SourceType {
    VISUAL_AUTOMATIC, VISUAL_MANUAL, CHIP, DTC
  }

  class Source(val type: SourceType, val name: String) : Serializable {
    companion object {
      private const val serialVersionUID: Long = 1L
    }
  }

  var confidence: Float = 0f
    private set
  private var value: T? = null

  var source: Source? = null
    private set

  constructor(value: T?, confidence: Float, source: Source?) : this() {
    this.value = value
    this.confidence = confidence
    this.source = source
  }

  fun getValue(): T? {
    return value
  }

  // Takes over the given value only when its confidence is strictly higher than the current one.
  fun consolidate(value: T?, confidence: Float, source: Source?): Boolean {
    if (confidence > this.confidence) {
      this.value = value
      this.source = source
      this.confidence = confidence
      return true
    }
    return false
  }

  /**
   * Returns a new holder that points to the same value and Source objects.
   */
  internal fun copy(): ConsolidatedValue<T> {
    return ConsolidatedValue(value, confidence, source)
  }

  /**
   * Returns false and changes nothing on null; on equal confidence the current value is kept.
   */
  fun consolidate(value: ConsolidatedValue<T?>?): Boolean {
    if (value != null) {
      return consolidate(value.getValue(), value.confidence, value.source)
    }
    return false
  }

  companion object {
    private const val serialVersionUID: Long = 1L
  }
}
