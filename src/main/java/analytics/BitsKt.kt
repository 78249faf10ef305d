/*
 * Renders the lowest `length` bits of a byte as 0/1 digits, most significant first.
 */
package analytics

fun Byte.toBinaryString(length: Short) =
    StringBuilder().apply {
        // Because toInt sign-extends, (-1).toByte() with length 10 gives ten 1s. With length 5,
        // byte 5 gives "00101", and a length of zero or less gives "".
        var bits = this@toBinaryString.toInt()
        repeat(length.toInt()) {
            insert(0, (bits and 0x1).toByte())
            bits = bits shr 1
        }
    }.toString()
