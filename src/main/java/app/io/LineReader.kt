/*
 * Reads lines from a byte stream, one char per byte (codes 0..255). Carriage returns are dropped
 * wherever they occur, and a newline ends a line without being included, so "ab\r\ncd" gives "ab",
 * then "cd", then null.
 */
package app.io

import java.io.InputStream
import java.io.Reader

class LineReader(private val wrapped: InputStream) : Reader() {
    override fun close() {
        wrapped.close()
    }

    fun readLine(): String? {
        val buffer = StringBuilder()

        do {
            val readByte = wrapped.read()
            if (readByte == -1) break

            val readChar = Character.toChars(readByte)

            when (readChar[0]) {
                '\r' -> continue
                '\n' -> return buffer.toString()
                else -> buffer.append(readChar[0])
            }
        } while (true)

        return when {
            // A newline with nothing before it still returns an empty string; null comes only at
            // end of stream with nothing buffered.
            buffer.isEmpty() -> null
            else -> buffer.toString()
        }
    }

    override fun read(buffer: CharArray, off: Int, len: Int) = throw UnsupportedOperationException("Not implemented, use readLine")
}
