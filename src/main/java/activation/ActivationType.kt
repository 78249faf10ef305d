package activation

/**
 * A list of the known [Activation] types.
 *
 * @property code the numeric id
 * @property flags the activation flags.
 */
internal enum class ActivationType(val code: Int, val flags: Int) {
    /**
     * Codes run from 0 to 30 in declaration order, so each code equals its ordinal, but lookup
     * still goes by code.
     */
    IDENTITY(0, 0),
    RECTIFIED_LINEAR(1, 0),
    LEAKY_RELU(2, 4),
    SIGMOID(3, 0),
    LOG_SIGMOID(4, 0),
    TANH(5, 0),
    SCALED_TANH(6, 8),
    ABS(7, 0),
    LINEAR(8, 4),
    CLAMP(9, 8),
    SOFTMAX(10, 0),
    GELU_APPROXIMATION(11, 8),
    GELU_APPROXIMATION2(12, 8),
    GUMBEL(13, 8),
    GUMBELMAX(14, 8),
    HARDSIGMOID(15, 8),
    SOFTPLUS(16, 8),
    SOFTSIGN(17, 0),
    ELU(18, 4),
    SELU(19, 0),
    CELU(20, 4),
    CLAMPED_RECTIFIED_LEAKY_LINEAR(21, 8),
    LINEAR_WITH_BIAS(22, 8),
    LOG_SOFT_MAX(23, 0),
    HARD_SHRINK(24, 4),
    SOFT_SHRINK(25, 4),
    TANH_SHRINK(26, 0),
    THRESHOLD(27, 8),
    HARD_SWISH(28, 8),
    SILU(29, 0),
    COOL_SOFTMAX(30, 4);

    /**
     * Creates an [Activation].
     */
    internal fun createFunction() = when (this) {
        // Only these four types have an implementation; any other type makes error() throw
        // IllegalStateException.
        IDENTITY -> Identity()
        LEAKY_RELU -> LeakyRelu()
        SOFTMAX -> Softmax()
        COOL_SOFTMAX -> CoolSoftmax()
        else -> error("Unsupported activation $name")
    }

    /**
     * fromId scans all entries; an unknown id throws IllegalStateException rather than returning
     * null.
     */
    companion object {

        /**
         * Finds the activation type by its [id].
         */
        fun fromId(id: Int): ActivationType =
            entries
                .find { it.code == id }
                ?: error("Invalid Activation id: $id")
    }
}
