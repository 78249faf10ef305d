/*
 * Maps an integer code to a quantization kind with its scale, throwing IllegalStateException for
 * any unknown code.
 */
package rtfm.model

enum class Quantization(
    val code: Int,
    val scale: Float,
) {
    FLOAT32_TO_FLOAT32(0x00, 4f),
    INT16_TO_FLOAT32(0x01, 2f),
    INT8_TO_FLOAT32(0x02, 1f),
    INT4_TO_FLOAT32(0x03, 0.5f);

    companion object {
        fun fromCode(code: Int) = entries.firstOrNull { it.code == code }
            ?: throw IllegalStateException("Invalid quantization type: $code")
    }
}
