/*
 * Reads rows and columns as two big-endian ints and passes input through after checking its size.
 */
package nn.layers

import java.nio.ByteBuffer

class InputLayer(bytes: ByteArray) : Layer {
    private val rows: Int
    private val columns: Int

    init {
        val bb = ByteBuffer.wrap(bytes)

        rows    = bb.int
        columns = bb.int
    }

    override fun forward(input: FloatArray): FloatArray {
        // Input must be flattened to exactly rows*columns floats, so 28x28 needs 784.
        if (input.size != rows * columns) {
            throw IllegalArgumentException("Input size ${input.size} does not match the Input Layer")
        }
        return input
    }

    override fun toString(): String {
        return "Input layer [$rows,$columns]"
    }
}
