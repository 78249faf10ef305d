/*
 * Wraps the receiving stream in a LineReader, whose close also closes this stream.
 */
package app.io

import java.io.InputStream

fun InputStream.lineReader() = LineReader(this)
