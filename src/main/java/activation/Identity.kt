/*
 * Returns the input array unchanged and ignores both float arguments.
 */
package activation

class Identity : Activation {
    override fun apply(input: FloatArray, inPlace: Float, bias: Float): FloatArray {
        return input
    }
}
