/*
 * Decodes a float rate from the bytes; forward returns input unchanged, and the rate only appears
 * in toString.
 */
package nn.layers

import java.nio.ByteBuffer

class DropoutLayer(private val bytes: ByteArray) : Layer {
    private val rate = ByteBuffer.wrap(bytes).float

    override fun forward(input: FloatArray) = input

    override fun toString(): String {
        return "Dropout layer [p: $rate]"
    }
}
