/*
 * Common base for log records: each has an encoded size, a binary writer and a readable text.
 */
package nl.galtatia.mrtd

import java.io.OutputStream

internal sealed class LogRecord {
  abstract fun encodedSize(): Int

  abstract fun writeTo(outputStream: OutputStream)

  abstract fun describe(): String
}
