/*
 * Decodes values from an InputStream by filling a ByteBuffer's array and reading it in
 * ByteBuffer's default big-endian order; readByte sign-extends, giving -128..127.
 */
package app.image2

import java.io.InputStream
import java.nio.ByteBuffer

fun InputStream.readInt(): Int {
    val tmp = ByteBuffer.allocate(4)
    read(tmp.array())
    return tmp.int
}

fun InputStream.readBytes(int: Int): ByteArray {
    val tmp = ByteArray(int)
    read(tmp)
    return tmp
}

fun InputStream.readByte(): Int {
    val tmp = ByteBuffer.allocate(1)
    read(tmp.array())
    return tmp.get().toInt()
}

fun InputStream.readLong(): Long {
    val tmp = ByteBuffer.allocate(8)
    read(tmp.array())
    return tmp.long
}
