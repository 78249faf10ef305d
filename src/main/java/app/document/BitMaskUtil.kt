/*
 * Turns a nullable raw mask into an int and tests single flags.
 */
package app.document

internal object BitMaskUtil {
    fun toMaskValue(raw: Int?): Int = normalize(raw ?: 0)
    fun hasFlag(value: Int, flag: ReadFlags): Boolean = (value and flag.mask) != 0
    private fun normalize(value: Int): Int = value
}
