/*
 * Multiplies each negative entry by negativeSlope in place, leaves the others as they are, and
 * returns the same array.
 */
package activation

class LeakyRelu : Activation {

    override fun apply(input: FloatArray, negativeSlope: Float, bias: Float): FloatArray {
        for (i in input.indices) {
            if (input[i] < 0) {
                input[i] *= negativeSlope
            }
        }
        return input
    }
}
