/*
 * Rewrites the array in place as a softmax, so its entries sum to about 1.
 */
package activation

import kotlin.math.exp

class Softmax : Activation {

    override fun apply(input: FloatArray, inPlace: Float, bias: Float): FloatArray {
        // Example: [1, 2] gives max 2 and sum 1.368, so the output is [0.269, 0.731].
        val max = (input.maxOrNull() ?: 0f).toDouble()
        var sum = 0.0
        for (x in input)
            sum += exp(x.toDouble() - max)
        for (i in input.indices)
            input[i] = (exp(input[i].toDouble() - max) / sum).toFloat()
        return input
    }
}
