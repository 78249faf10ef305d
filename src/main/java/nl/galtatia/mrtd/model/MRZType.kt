/*
 * Lists MRZ formats by line count and line length, and checks whether a string's total length fits
 * a format.
 */
package nl.galtatia.mrtd.model

enum class MRZType(val numberOfLines: Int, val lineLength: Int) {
    TD1(3, 30),
    TD2(2, 36),
    TD3(2, 44),
    CUSTOM(0, 0),
    EDL(1, 30),
    MRV_A(2, 44),
    MRV_B(2, 36);

    val length: Int

    init {
        // Total length is lines times line length, so TD3 gives 2 × 44 = 88 and CUSTOM gives 0.
        length = lineLength * numberOfLines
    }

    /**
     * A zero length, as for CUSTOM, accepts any string; otherwise every character counts,
     * including any separators between lines.
     */
    fun hasProperLength(mrz: String): Boolean {
        return length == 0 || length == mrz.length
    }
}
