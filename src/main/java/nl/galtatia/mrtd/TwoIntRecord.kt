/*
 * Encodes a data-group event with two integer arguments as a tag byte followed by both values,
 * each written by ValueCodec.
 */
package nl.galtatia.mrtd

import java.io.OutputStream
import passport.access.DataGroupLogMessage
import passport.access.ValueCodec

internal class TwoIntRecord(private val entry: DataGroupLogMessage, private val first: Int, private val second: Int): LogRecord() {
  override fun encodedSize() = 1 + ValueCodec.sizeOf(first) + ValueCodec.sizeOf(second)

  override fun writeTo(outputStream: OutputStream) {
    // Tags for this kind start at 200, so ordinal 3 gives tag 203.
    outputStream.write(entry.ordinal + 200)
    // The first value is written before the second, so a reader must decode them in that order.
    ValueCodec.write(outputStream, first)
    ValueCodec.write(outputStream, second)
  }

  override fun describe(): String = entry.message.format(first, second)
}
