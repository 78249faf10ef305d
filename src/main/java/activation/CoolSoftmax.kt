/*
 * Divides each entry by the temperature passed as inPlace, then rewrites the array in place as a
 * softmax and returns it.
 */
package activation

import kotlin.math.exp

class CoolSoftmax : Activation {

    override fun apply(input: FloatArray, inPlace: Float, bias: Float): FloatArray {
        val temperature = inPlace
        for (i in input.indices)
            input[i] = input[i] / temperature
        // Subtracting the max keeps exp from overflowing; an empty array falls back to 0.
        val max = (input.maxOrNull() ?: 0f).toDouble()
        var sum = 0.0
        for (x in input)
            sum += exp(x.toDouble() - max)
        for (i in input.indices)
            input[i] = (exp(input[i].toDouble() - max) / sum).toFloat()
        return input
    }
}
