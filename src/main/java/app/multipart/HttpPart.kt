/*
 * Parses a MIME part that carries an embedded HTTP response: the status line is read first, then
 * the embedded headers, then a body bounded by the embedded Content-Length. That body is handed
 * back to createPart to produce a typed inner part. The steps must run in this order because each
 * one reads from the same content stream after the previous one.
 */
package app.multipart

import app.io.LimitedInputStream
import app.io.lineReader
import java.io.InputStream

/**
 * MIME part holding an embedded HTTP response.
 */
internal class HttpPart(headers: Map<String, List<String>>, content: InputStream) : MimePart(headers) {

    private var embeddedPart: MimePart? = null
    private val statusCode: Int
    private var statusMessage: String? = null

    init {
        statusCode = parseStatusLine(content)
        val embeddedHeaders = parseHeaders(content)
        val contentLength = getContentLength(embeddedHeaders)
        // A missing Content-Length (-1) or a zero one leaves embeddedPart null.
        if (contentLength > 0) {
            val boundedStream = LimitedInputStream(content, contentLength)
            embeddedPart = createPart(embeddedHeaders, boundedStream)
        }
    }

    private fun parseStatusLine(stream: InputStream): Int {
        val reader = stream.lineReader()
        val statusLine = reader.readLine()

        if (statusLine == null || !statusLine.startsWith("HTTP/1.1")) {
            throw IllegalArgumentException("Embedded HTTP response invalid")
        }

        // Splitting on single spaces turns "HTTP/1.1 404 Not Found" into four elements, so element
        // 1 is "404", and toInt() throws NumberFormatException if that element is not numeric.
        val lineElements = statusLine.split(" ")
        if (lineElements.size < 2) {
            throw IllegalArgumentException("Embedded HTTP response invalid")
        }

        val code = lineElements[1]
        statusMessage = joinStatusMessage(lineElements)

        return code.toInt()
    }

    private fun joinStatusMessage(lineElements: List<String>): String? {
        if (lineElements.size < 3) {
            return null
        }
        if (lineElements.size == 3) {
            return lineElements[2]
        }
        // Rejoins elements 2 onward with single spaces, so ["Not", "Found"] becomes "Not Found"
        // again.
        val result = StringBuilder()
        for (i in 2..<lineElements.size - 1) {
            result.append(lineElements[i]).append(" ")
        }
        return result.append(lineElements[lineElements.size - 1]).toString()
    }

    fun getEmbeddedPart(): MimePart? {
        return embeddedPart
    }

    fun getStatusMessage(): String? {
        return statusMessage
    }

    fun getStatusCode(): Int {
        return statusCode
    }
}
