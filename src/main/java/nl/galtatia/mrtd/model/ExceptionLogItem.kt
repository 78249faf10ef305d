package nl.galtatia.mrtd.model

import java.io.Serializable

/**
 * Immutable, serializable log entry; the timestamp defaults to the creation time in epoch
 * milliseconds.
 */
class ExceptionLogItem(
  /**
   * The category label attached to the item (e.g. the scenario that triggered the event).
   * @see .getCategory
   */
  val category: String?,
  /**
   * The log-level of the item.
   * @see .getLevel
   */
  val level: String?,
  /**
   * The message of the item.
   * @see .getMessage
   */
  val message: String?,
  /**
   * The stack trace of the message (if available).
   * @see .getStackTrace
   */
  val stackTrace: String?,
  /**
   * The moment of creation of the item.
   * @see .getTimestamp
   */
  val timestamp: Long = System.currentTimeMillis()

) : Serializable {
  companion object {
    /**
     * Fixed at 1 so serialized items stay readable while the field layout is unchanged.
     */
    private const val serialVersionUID = 1L
  }
}
