/*
 * Encodes an event that has no arguments as a single tag byte with no payload.
 */
package nl.galtatia.mrtd

import java.io.OutputStream
import passport.access.ProcessLogMessage

internal class FlagRecord(private val entry: ProcessLogMessage) : LogRecord() {
  override fun encodedSize() = 1

  override fun writeTo(outputStream: OutputStream) {
    // The offset of one keeps tag 0 free for timestamp records.
    outputStream.write(entry.ordinal + 1)
  }

  override fun describe(): String = entry.message
}
