/*
 * Exposes the bytes of a wrapped stream up to, but not including, a CRLF-dashes-boundary delimiter
 * like those in multipart bodies, then reports end of stream. Each read marks the wrapped stream,
 * peeks ahead, resets, searches the peeked bytes and skips only what it returns. The delimiter is
 * therefore never consumed, and every later read keeps returning -1.
 */
package app.io

import java.io.InputStream
import kotlin.math.min

class BoundaryInputStream(private val wrapped: InputStream, boundary: String) : InputStream()  {
    init {
        if (!wrapped.markSupported()) throw IllegalArgumentException("Supplied inputstream must support mark/reset")
    }

    private val boundaryBytes = "\r\n--$boundary".toByteArray()

    /**
     * Returns the first start below limit where all boundary bytes match, or -1. return@forEach
     * moves on to the next start, so a match cut off by the end of data does not count.
     */
    private fun indexOfBoundary(boundary: ByteArray, data: ByteArray, limit: Int): Int {
        val range = 0 until min(limit, data.size)
        range.forEach {
            boundary.forEachIndexed { i, b ->
                when {
                    it + i >= data.size -> return@forEach
                    data[it + i] != b -> return@forEach
                    i == boundary.size - 1 -> return it
                }
            }
        }

        return -1
    }

    override fun available() = 0

    override fun close() {
    }

    override fun mark(readlimit: Int) {
    }

    override fun markSupported() = false

    override fun read(): Int {
        wrapped.mark(boundaryBytes.size)
        val data = ByteArray(boundaryBytes.size)
        var len = wrapped.read(data)
        wrapped.reset()
        // Consumes the byte about to be returned whenever the boundary does not start at the
        // current position.
        if (indexOfBoundary(boundaryBytes, data, len) != 0) wrapped.skip((1).toLong())
        if (len > 0 && len != data.size) return data[0].toInt() and 0xFF
        if (len == -1) return len
        val boundaryIndex = indexOfBoundary(boundaryBytes, data, len)
        return when {
            boundaryIndex == -1 -> data[0].toInt() and 0xFF
            boundaryIndex > 0 -> data[0].toInt() and 0xFF
            else -> -1
        }
    }

    @Synchronized
    override fun reset() {
    }

    override fun skip(n: Long): Long {
        return wrapped.skip(n)
    }

    override fun read(buffer: ByteArray): Int {
        return read(buffer, 0, buffer.size)
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        // Peeking boundary size − 1 extra bytes lets a boundary that starts at the last requested
        // slot be seen whole: with a 5-byte boundary and length 10, the 14 peeked bytes cover a
        // match at index 9.
        val expLen = length + boundaryBytes.size - 1
        wrapped.mark(expLen)
        val data = ByteArray(expLen)
        var len = wrapped.read(data)
        wrapped.reset()
        if (len == -1) return len
        val boundaryIndex = indexOfBoundary(boundaryBytes, data, len)
        return when {
            boundaryIndex in 1..length -> {
                len = boundaryIndex
                wrapped.skip(len.toLong())
                data.copyInto(buffer, offset, 0, len)
                len
            }
            boundaryIndex == 0 -> -1
            else -> {
                len = min(len, length)
                wrapped.skip(len.toLong())
                data.copyInto(buffer, offset, 0, len)
                len
            }
        }
    }
}
