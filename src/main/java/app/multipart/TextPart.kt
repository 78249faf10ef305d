/*
 * Reads a MIME part's whole content stream as UTF-8 text at construction, without consulting the
 * headers for a charset.
 */
package app.multipart

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

internal class TextPart(headers: Map<String, List<String>>, content: InputStream) : MimePart(headers) {
    val text: String

    init {
        val reader: BufferedReader = BufferedReader(InputStreamReader(content, Charsets.UTF_8))
        text = reader.readText()
    }
}
