/*
 * Passes reads and skips to the wrapped stream while counting limit down by the bytes actually
 * delivered. At zero, each read returns -1 without touching the wrapped stream. Closing leaves the
 * wrapped stream open.
 */
package app.io

import java.io.InputStream
import kotlin.math.min

/**
 * Wrap an inputstream. The output will be bound by the limit. Reading more data from this stream
 * than the limit will return -1
 */
class LimitedInputStream(private val wrapped: InputStream, private var limit: Long) : InputStream() {

    override fun available(): Int {
        val amount = wrapped.available()
        return when {
            // Never reports more than the bytes still allowed.
            limit < amount -> limit.toInt()
            else -> amount
        }
    }

    override fun close() {
    }

    /** Mark is not supported. */
    override fun mark(readlimit: Int) {
        throw UnsupportedOperationException("Mark not supported")
    }

    override fun markSupported() = false

    override fun read(): Int {
        return when (limit) {
            0.toLong() -> -1
            else -> {
                val c = wrapped.read()
                if (c >= 0) limit--
                c
            }
        }
    }

    /** Reset is not supported. */
    @Synchronized
    override fun reset() {
        throw UnsupportedOperationException("Mark not supported")
    }

    override fun skip(n: Long): Long {
        // Never skips past the limit, and only the count actually skipped is taken off it.
        val max = min(limit, n)
        val skipped = wrapped.skip(max)
        limit -= skipped
        return skipped
    }

    override fun read(buffer: ByteArray): Int {
        return when (limit) {
            0.toLong() -> -1
            else -> {
                // Example: limit 3 with a 10-byte buffer reads at most 3 bytes, and the next call
                // sees limit 0 and returns -1.
                val max = if (limit in 0L..buffer.size) limit.toInt() else buffer.size
                val read = wrapped.read(buffer, 0, max)
                if (read > 0) limit -= read
                read
            }
        }
    }

    override fun read(buffer: ByteArray, off: Int, len: Int): Int {
        return when (limit) {
            0.toLong() -> -1
            else -> {
                val max = min(limit.toInt(), len)
                val read = wrapped.read(buffer, off, max)
                if (read > 0) limit-= read
                read
            }
        }
    }
}
