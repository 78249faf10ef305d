/*
 * Splits a multipart/mixed body into its parts at construction. The boundary comes from this
 * part's own Content-Type header; each loop step scans to the next boundary line, parses the
 * part's headers and wraps the shared content stream so that the part reads either a declared
 * length or up to the next boundary. createPart builds each part, and parts keeps them in stream
 * order until the closing boundary line.
 */
package app.multipart

import app.io.BoundaryInputStream
import app.io.LimitedInputStream
import app.io.lineReader
import java.io.InputStream
import java.util.LinkedList

internal class MultipartMixed(headers: Map<String, List<String>>, content: InputStream) : MimePart(headers) {
    val parts: MutableList<MimePart> = LinkedList()

    init {
        val boundary: String = readBoundary()

        // Lines before the first boundary are skipped by the scan.
        while (!atClosingBoundary(content, boundary)) {
            val headers: Map<String, List<String>> = parseHeaders(content)
            val length: Long = getContentLength(headers)
            // A length of -1 selects the stream that stops at the boundary instead of after a byte
            // count.
            val limitedIn: InputStream =
                if (length == -1L) BoundaryInputStream(content, boundary)
                else LimitedInputStream(content, length)
            parts.add(createPart(headers, limitedIn))
        }
    }

    private fun atClosingBoundary(stream: InputStream, boundary: String): Boolean {
        val starter = "--$boundary"
        val terminator = "--$boundary--"
        val lines = stream.lineReader()
        while (true) {
            val line = lines.readLine() ?: break
            if (line == starter) {
                return false
            } else if (line == terminator) {
                return true
            }
        }
        // Reaching the end of the stream without either delimiter line is treated as malformed
        // input.
        throw IllegalArgumentException("Malformed MIME content while searching for boundary")
    }

    private fun readBoundary(): String {
        val contentType: String? = findContentType(getHeaders(), true)
        // A missing Content-Type and any type not starting with "multipart/mixed" are both
        // rejected; the prefix match is case-sensitive.
        if (contentType?.startsWith("multipart/mixed") != true) {
            throw IllegalArgumentException("Not a multipart/mixed MIME part")
        }
        for (attribute in contentType.split(";").toTypedArray()) {
            val trimmed: String = attribute.trim { it <= ' ' }
            // Only the first '=' separates the name from the value, so the value may itself
            // contain '='; surrounding quotes are removed.
            if (trimmed.startsWith("boundary")) {
                val parts: List<String> =
                    trimmed.split("=", limit = 2).toTypedArray().asList()
                if (parts.size == 2) {
                    return parts[1].trim { it <= ' ' }.removeSurrounding("\"")
                }
            }
        }
        throw IllegalArgumentException("Unable to parse boundary from header: $contentType")
    }
}
