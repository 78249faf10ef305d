/*
 * Encodes a reading-end message with a reader status as a tag byte followed by the status ordinal.
 */
package nl.galtatia.mrtd

import java.io.OutputStream
import passport.access.ReadingEndMessage
import passport.access.ValueCodec

internal class StatusRecord(
    private val entry: ReadingEndMessage,
    private val status: ReaderStatus
) : LogRecord() {
  override fun encodedSize() = 1 + ValueCodec.sizeOf(status.ordinal)

  override fun writeTo(outputStream: OutputStream) {
    // Tags for this kind start at 220, above the range that starts at 200.
    outputStream.write(entry.ordinal + 220)
    ValueCodec.write(outputStream, status.ordinal)
  }

  /**
   * The readable text formats the status itself, while the binary form stores only its ordinal.
   */
  override fun describe(): String = entry.message.format(status)
}
