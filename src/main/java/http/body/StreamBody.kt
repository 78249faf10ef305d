package http.body

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Sends raw bytes from the wrapped stream as application/octet-stream.
 */
class StreamBody(content: InputStream) : RequestBody {

    private val stream: InputStream = content

    override fun getHeaders(): Map<String, String> {
        return mapOf("Content-Type" to "application/octet-stream")
    }

    @Throws(IOException::class)
    override fun writeTo(outputStream: OutputStream) {
        // Copies everything from the current position to the end, in 10 KB chunks.
        stream.copyTo(outputStream, 10 * 1024) // 10 KB buffer
        // Rewinds the stream so the same body can be written again. This only works if the stream
        // supports mark/reset and a mark was set; otherwise the stream is left at its end.
        try {
            stream.reset()
        } catch (e: IOException) {
            // No valid mark to rewind to; the bytes were already written.
        }
        outputStream.flush()
    }

    @Throws(IOException::class)
    protected fun finalize() {
        // Closing is left to finalization, so the stream stays open as long as this body is
        // reachable.
        stream.close()
    }

    companion object

}
