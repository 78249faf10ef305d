package nl.galtatia.mrtd

import java.io.ByteArrayOutputStream
import java.util.logging.Logger
import java.util.zip.GZIPOutputStream
import passport.access.AccessControlErrorCode
import passport.access.DataGroupLogMessage
import passport.access.LdsReadLogMessage
import passport.access.ProcessLogMessage
import passport.access.ReadingEndMessage

/**
 * An event log for tracing MRTD reading activity.
 *
 * A clock for tracking the time taken for each event can be injected at construction time.
 */
class TraceLog(private val clock: () -> Long = DefaultClock) {

  private val logger = Logger.getLogger("nl.galtatia.nfc.debug")
  private val entries = mutableListOf<LogRecord>()
  private var startTime = 0L
  private var lastTime = 0L
  private var debugEnabled = false

  /**
   * Joins non-null messages down the cause chain, e.g. "read failed: timeout". Gives an empty
   * string when no exception in the chain has a message.
   */
  private fun messageChain(throwable: Throwable): String {
    return buildString {
      generateSequence(throwable) { it.cause }
          .mapNotNull { it.message }
          .forEach {
            if (isNotEmpty()) {
              append(": ")
            }
            append(it)
          }
    }
  }

  private fun addTimestamp(time: Long) {
    synchronized(entries) {
      // The first entry seeds both times, so the log never starts with a timestamp record.
      if (entries.isEmpty()) {
        startTime = time
        lastTime = time
      }
      val interval = time - lastTime
      // Gaps under 50 ms add no record. A record holds the gap since the previous timestamp, e.g.
      // 120.
      if (interval >= 50) {
        // Generate timestamp every 1/20 second or so
        entries.add(TimestampRecord(interval.toInt()))
        lastTime = time
      }
    }
  }

  private fun append(entry: LogRecord) {
    val now = clock()
    // The timestamp and the entry are added under separate locks, so another thread's entry can
    // land between them.
    addTimestamp(now)
    synchronized(entries) {
      entries.add(entry)
    }
    if (debugEnabled) {
      logger.info(entry.describe())
    }
  }

  /** Clears all recorded events. */
  fun clear() {
    synchronized(entries) {
      entries.clear()
    }
    startTime = 0
    lastTime = 0
  }

  /** Logs an event with two integer arguments. */
  fun logTwoIntEvent(
      entry: DataGroupLogMessage,
      first: Int,
      second: Int
  ) {
    append(TwoIntRecord(entry, first, second))
  }

  /** Logs an event with one integer argument. */
  fun logIntEvent(entry: LdsReadLogMessage, value: Int) {
    append(IntRecord(entry, value))
  }

  /** Logs an event without arguments. */
  fun logFlag(entry: ProcessLogMessage) {
    append(FlagRecord(entry))
  }

  /** Logs a reading status message. */
  fun logStatus(entry: ReadingEndMessage, status: ReaderStatus) {
    append(StatusRecord(entry, status))
  }

  /** Logs an event with one string argument. */
  fun logText(entry: AccessControlErrorCode, text: String) {
    append(TextRecord(entry, text))
  }

  /** Logs the message of an exception. */
  fun logError(entry: AccessControlErrorCode, e: Throwable) {
    logText(entry, messageChain(e))
  }

  /** Enables forwarding of logged messages to the debug log. */
  fun setDebugEnabled(enabled: Boolean) {
    debugEnabled = enabled
  }

  /**
   * Returns the logged messages as a gzipped binary buffer.
   *
   * Log messages are encoded in a compact binary representation, and then compressed.
   * The entire buffer is limited in size. When the buffer contents are too large, discards
   * the oldest messages first.
   */
  fun exportCompressed(): ByteArray {
    // Held through sizing and writing so the kept range cannot shift meanwhile.
    synchronized(entries) {
      var size = entries.size

      // Count how many trailing entries fit within the size limit.
      var totalSize = 1
      // Walks back from the newest entry and keeps the one that crosses the limit. With 10000-byte
      // entries the total goes 10001, 20001, 30001, 40001, so four entries are kept.
      while (size > 0 && totalSize < 32000) {
        totalSize += entries[--size].encodedSize()
      }

      val byteArrayStream = ByteArrayOutputStream()
      // use closes the gzip stream, writing its trailer, before the bytes are read below.
      GZIPOutputStream(byteArrayStream).use { outputStream ->
        outputStream.write(1) // Leading marker byte
        for (entry in entries.drop(size)) {
          entry.writeTo(outputStream)
        }
      }
      return byteArrayStream.toByteArray()
    }
  }

  companion object {
    /**
     * One shared instance using the wall clock.
     */
    private val defaultLog = TraceLog()

    /** Returns the default instance of the MRTD event log. */
    @JvmStatic
    val default: TraceLog
      get() = defaultLog
  }
}
