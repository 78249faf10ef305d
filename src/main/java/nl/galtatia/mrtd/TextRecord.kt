/*
 * Encodes an access-control error code with a text argument as a tag byte followed by the string
 * written by ValueCodec.
 */
package nl.galtatia.mrtd

import java.io.OutputStream
import passport.access.AccessControlErrorCode
import passport.access.ValueCodec

internal class TextRecord(
    private val entry: AccessControlErrorCode,
    private val text: String
) : LogRecord() {
  override fun encodedSize() = 1 + ValueCodec.sizeOf(text)

  override fun writeTo(outputStream: OutputStream) {
    // Tags for this kind start at 80, so ordinal 1 gives tag 81.
    outputStream.write(entry.ordinal + 80)
    ValueCodec.write(outputStream, text)
  }

  override fun describe(): String = entry.message.format(text)
}
