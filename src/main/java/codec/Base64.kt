/*
 * Encodes a byte array as padded Base64 text with the given 64-symbol alphabet, the standard one
 * by default. Each full 3-byte group becomes four symbols, and a final 1- or 2-byte tail is padded
 * with '='.
 */
package codec

private val standardAlphabet =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".encodeToByteArray()
private val urlSafeAlphabet =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".encodeToByteArray()

fun ByteArray.encode(map: ByteArray = standardAlphabet): String {
    // Four output symbols for each started group of three bytes; e.g. 5 bytes give (5 + 2) / 3 * 4
    // = 8.
    val result = ByteArray((size + 2) / 3 * 4)

    // For each block of 3 bytes
    var within = 0
    // End of the last complete group, e.g. 3 for 5 bytes.
    val block = size - size % 3
    for (base in 0 until block step 3) {
        // Read 3 bytes
        val byte0 = this[base]
        val byte1 = this[base + 1]
        val byte2 = this[base + 2]

        // Output each block separately
        result[within++] = map[byte0.toInt() and 0xFF ushr 2]
        // The 24 bits are split into four 6-bit indices; masking with 0xFF before ushr keeps a
        // negative byte's sign bits from shifting in.
        result[within++] = map[(byte0.toInt() and 0x03 shl 4) or (byte1.toInt() and 0xFF ushr 4)]
        result[within++] = map[(byte1.toInt() and 0x0F shl 2) or (byte2.toInt() and 0xFF ushr 6)]
        result[within++] = map[byte2.toInt() and 0x3F]
    }

    // Take care of the remaining bytes
    when (size - block) {
        // 1 remaining byte => pad the block to 2 bytes
        1 -> {
            val byte0 = this[block]
            result[within++] = map[byte0.toInt() and 0xFF ushr 2]
            result[within++] = map[byte0.toInt() and 0x03 shl 4]
            result[within++] = '='.code.toByte()
            // within is not advanced after the last padding byte, because the tail always ends the
            // output.
            result[within] = '='.code.toByte()
        }
        // 2 remaining bytes => pad the block to 3 bytes
        2 -> {
            val byte0 = this[block]
            val byte1 = this[block + 1]
            // e.g. bytes 0x4D and 0x61 give indices 19, 22 and 4 followed by '=', which is TWE= in
            // the standard alphabet.
            result[within++] = map[byte0.toInt() and 0xFF ushr 2]
            result[within++] = map[(byte0.toInt() and 0x03 shl 4) or (byte1.toInt() and 0xFF ushr 4)]
            result[within++] = map[byte1.toInt() and 0x0F shl 2]
            result[within] = '='.code.toByte()
        }
    }

    return result.decodeToString()
}
