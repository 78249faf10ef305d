/*
 * Records the milliseconds that passed since the previous timestamp, written after tag byte 0.
 */
package nl.galtatia.mrtd

import java.io.OutputStream
import passport.access.ValueCodec

internal class TimestampRecord(private val elapsedMillis: Int) : LogRecord() {
  override fun encodedSize() = 1 + ValueCodec.sizeOf(elapsedMillis)

  override fun writeTo(outputStream: OutputStream) {
    // Tag 0 is kept for timestamps, and event records use offset tags that start at 1.
    outputStream.write(0)
    ValueCodec.write(outputStream, elapsedMillis)
  }

  override fun describe(): String = "Timestamp: $elapsedMillis"
}
