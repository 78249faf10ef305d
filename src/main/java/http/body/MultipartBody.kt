/*
 * Combines several request bodies into one multipart/mixed body. Parts are added in order with
 * addPart. writeTo emits each part's delimiter and headers, then the part's own bytes, and finally
 * the closing delimiter. Header text goes through a writer while part bodies write straight to the
 * underlying stream, so the order of flushes matters.
 */
package http.body

import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.util.LinkedList
import java.util.UUID

class MultipartBody : RequestBody {

    /**
     * A random UUID per instance. The same value appears in the Content-Type header and in every
     * delimiter.
     */
    private val boundary: String
    private val parts: MutableList<RequestBody>

    init {
        boundary = UUID.randomUUID().toString()
        parts = LinkedList()
    }

    override fun getHeaders(): Map<String, String> {
        return mapOf("Content-Type" to "multipart/mixed; boundary=$boundary")
    }

    /**
     * Returns this so calls can be chained. Parts are written in the order added, and the same
     * part can be added more than once.
     */
    fun addPart(part: RequestBody): MultipartBody {
        parts.add(part)
        return this
    }

    @Throws(IOException::class)
    override fun writeTo(outputStream: OutputStream) {
        // The writer wraps the caller's stream and is only flushed, never closed, so the stream
        // stays open afterwards.
        val writer = OutputStreamWriter(outputStream)
        for (part in parts) {
            writePart(writer, outputStream, part)
        }
        // The closing delimiter is written even when no parts were added, and it is then the only
        // output.
        writer.write("\r\n")
        writer.write("--")
        writer.write(boundary)
        writer.write("--")
        writer.write("\r\n")
        writer.flush()
    }

    @Throws(IOException::class)
    private fun writePart(writer: Writer, stream: OutputStream, part: RequestBody) {
        writer.write("\r\n")
        writer.write("--")
        writer.write(boundary)
        writer.write("\r\n")
        for ((key, value) in part.getHeaders()) {
            writer.write(key)
            writer.write(": ")
            writer.write(value)
            writer.write("\r\n")
        }
        writer.write("\r\n")
        // This flush is required because part.writeTo bypasses the writer. Without it, the
        // buffered header text could reach the stream after the part's body.
        writer.flush()
        part.writeTo(stream)
    }

}
