/*
 * Holds a MIME part's body as raw bytes, read fully at construction.
 */
package app.multipart

import java.io.InputStream

internal class RawPart(headers: Map<String, List<String>>, content: InputStream) : MimePart(headers) {

    private val content: ByteArray = content.readBytes()

    fun getContent() = content
}
