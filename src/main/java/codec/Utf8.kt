package codec

/**
 * Calculates the length of string in UTF-8.
 *
 * @param beginIndex the index of the first character to encode,
 * if known
 * @param endIndex the index of the character past the last
 * character to encode, if known
 * @return length of the encoded string in bytes
 */
fun String.utf8Size(beginIndex: Int = 0, endIndex: Int = length): Long {
    require(beginIndex >= 0) { "beginIndex < 0: $beginIndex" }
    require(endIndex >= beginIndex) { "endIndex < beginIndex: $endIndex < $beginIndex" }
    require(endIndex <= length) { "endIndex > string.length: $endIndex > $length" }

    var result: Long = 0
    var i = beginIndex
    while (i < endIndex) {
        val c = get(i)
        // Below U+0080 takes 1 byte, below U+0800 takes 2, other BMP characters take 3, and a
        // surrogate pair takes 4.
        if (c < '\u0080') {
            result++
        } else if (c < '\u0800') {
            result += 2
        } else if (c >= '\uD800' && c <= '\uDFFF') {
            // Character is in the surrogate range.
            val low = if (i + 1 < endIndex) get(i + 1) else '\u0000'
            // A lone or misordered surrogate counts as 1 byte, and only that one char is consumed.
            if (c > '\uDBFF' || low < '\uDC00' || low > '\uDFFF') {
                result++
                i++
                continue
            }

            // This is a valid surrogate pair.
            result += 4
            i += 2
            continue
        } else {
            result += 3
        }
        i++
    }
    return result
}
