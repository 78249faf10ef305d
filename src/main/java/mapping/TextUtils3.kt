@file:JvmName("TextUtils3")

package mapping

/**
 * Shortens the string to at most [maxLength] characters, ending it with an ellipsis when it is cut.
 */
public fun String.truncate(maxLength: Int = 255): String {
    // A negative limit is treated as zero, so the result is then empty.
    val max: Int = Math.max(0, maxLength)
    return if (length <= max) {
        this
    } else if (max <= 1) {
        "\u2026".substring(0, max)
    } else {
        // One slot is kept for the ellipsis: "abcdef" with limit 4 becomes "abc" plus the
        // ellipsis, four characters in all.
        val substring = substring(0, max - 1)
        "$substring\u2026"
    }
}
