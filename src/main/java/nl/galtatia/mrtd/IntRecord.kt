/*
 * Encodes an event with one integer argument as a tag byte followed by the value written by
 * ValueCodec.
 */
package nl.galtatia.mrtd

import java.io.OutputStream
import passport.access.LdsReadLogMessage
import passport.access.ValueCodec

internal class IntRecord(private val entry: LdsReadLogMessage, private val value: Int) : LogRecord() {
  override fun encodedSize() = 1 + ValueCodec.sizeOf(value)

  override fun writeTo(outputStream: OutputStream) {
    // Tags for this kind start at 160, so ordinal 0 gives tag 160 and ordinal 2 gives 162.
    outputStream.write(entry.ordinal + 160)
    ValueCodec.write(outputStream, value)
  }

  override fun describe(): String = entry.message.format(value)
}
