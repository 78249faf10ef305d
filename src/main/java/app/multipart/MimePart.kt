package app.multipart

import app.io.lineReader
import java.io.IOException
import java.io.InputStream
import org.json.JSONException

internal abstract class MimePart protected constructor(
    private val headers: Map<String, List<String>>,
) {

    companion object PartFactory {

        /**
         * Get the Content-Length header as a long
         *
         * @param partHeaders Map containing the headers
         * @return Content-Length as long or -1 if not present
         */
        @JvmStatic
        protected fun getContentLength(partHeaders: Map<String, List<String>>): Long {
            // When the header repeats, the last value wins; a non-numeric value throws
            // NumberFormatException.
            if (partHeaders.containsKey("Content-Length")) {
                val headerValues = partHeaders["Content-Length"]
                if (headerValues?.isNotEmpty() == true) {
                    val value = headerValues[headerValues.size - 1]
                    return value.toLong()
                }
            }
            return -1
        }

        /**
         * Creates a part of the apt class for the passed in properties
         *
         * @param headers     Headers of the part
         * @param inputStream Content of the part
         * @return MimePart instance of the correct subtype
         */
        fun createPart(headers: Map<String, List<String>>, inputStream: InputStream): MimePart {
            // An explicit zero length gives an EmptyPart before the type is checked, so a missing
            // Content-Type is allowed here.
            return if (getContentLength(headers) == 0L) {
                EmptyPart(headers)
            } else {
                // Matches the type with its parameters removed, and the match is case-sensitive.
                when (val contentType = findContentType(headers, false)) {
                    null -> {
                        throw IllegalArgumentException("No Content-Type header, unable to determine type of MIME part")
                    }

                    "application/http" -> {
                        HttpPart(headers, inputStream)
                    }

                    "application/json" -> {
                        try {
                            JsonPart(headers, inputStream)
                        } catch (e: JSONException) {
                            // JSON errors are rethrown as IOException so callers see them as I/O
                            // failures.
                            throw IOException("Unable to parse JSON response", e)
                        }
                    }

                    "image/jpeg",
                        "image/png",
                        "image/jp2",
                        "image/jpeg2000",
                        -> {
                        BitmapPart(headers, inputStream)
                    }

                    "text/plain" -> TextPart(headers, inputStream)
                    "text/html" -> TextPart(headers, inputStream)
                    "application/octet-stream",
                        "application/x.icao-dtc-vc+der",
                        -> RawPart(headers, inputStream)

                    else -> {
                        // A prefix match, so boundary parameters do not matter; note that the
                        // parameters are already removed here.
                        if (contentType.startsWith("multipart/mixed")) {
                            MultipartMixed(headers, inputStream)
                        } else {
                            throw IllegalArgumentException("Unknown content type: $contentType")
                        }
                    }
                }
            }
        }

        /**
         * Finds 'the' Content-Type and returns the value
         * Removing any indications of charset names, limiting to the raw type
         *
         * @param headers      Headers to use
         * @param includeExtra Include indications of charset and name
         * @return MIME type as String
         */
        @JvmStatic
        protected fun findContentType(headers: Map<String, List<String>>, includeExtra: Boolean): String? {
            // Only the first Content-Type value is used, unlike Content-Length, which takes the
            // last.
            return if (headers.containsKey("Content-Type")) {
                val headerValues: List<String>? = headers["Content-Type"]
                var contentType = headerValues?.get(0)
                if (!includeExtra && contentType != null) {
                    if (contentType.contains(";")) {
                        // Keeps the text before the first ';', e.g. "text/plain; charset=utf-8"
                        // gives "text/plain"; surrounding spaces are not trimmed.
                        val pieces = contentType.split(";")
                        contentType = pieces[0]
                    }
                }
                contentType
            } else {
                null
            }
        }

        /**
         * Parses the headers from the supplied stream
         *
         * @param stream Stream to read from
         * @return Map of header names to their values
         */
        @JvmStatic
        protected fun parseHeaders(stream: InputStream): Map<String, List<String>> {
            val result = HashMap<String, MutableList<String>>()
            val reader = stream.lineReader()
            // Ends at the first empty line; reaching the end of the stream before it throws.
            while (true) {
                val readLine = reader.readLine()
                when {
                    readLine == null -> throw IllegalArgumentException("Malformed MIME content while parsing headers")
                    readLine.isEmpty() -> return result
                    else -> {
                        // Lines with no colon are dropped silently; the value is everything after
                        // the first ':'.
                        val elements = readLine.split(":", limit = 2)
                        if (elements.size == 2) {
                            // Keys keep their case, so lookups of "Content-Type" are
                            // case-sensitive.
                            val headerKey = elements[0].trim { it <= ' ' }
                            val headerValue = elements[1].trim { it <= ' ' }
                            result.getOrPut(headerKey) { ArrayList(1) }.add(headerValue)
                        }
                    }
                }
            }
        }
    }

    fun getContentType(): String? {
        return findContentType(headers, false)
    }

    fun getHeaders(): Map<String, List<String>> {
        return headers
    }
}
