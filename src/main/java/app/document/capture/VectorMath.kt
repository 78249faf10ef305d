/*
 * Small helpers on double arrays; dot and the in-place operations follow the first array's length,
 * while cross needs both arrays to have at least three elements.
 */
package app.document.capture

object VectorMath {
    fun dot(v1: DoubleArray, v2: DoubleArray): Double {
        var sum = 0.0
        for (i in v1.indices) {
            sum += v1[i] * v2[i]
        }
        return sum
    }

    fun cross(v1: DoubleArray, v2: DoubleArray) =
        doubleArrayOf(v1[1] * v2[2] - v2[1] * v1[2], v1[2] * v2[0] - v2[2] * v1[0], v1[0] * v2[1] - v2[0] * v1[1])

    fun scaleInPlace(vector: DoubleArray, f: Double) {
        for (i in vector.indices) {
            vector[i] = vector[i] * f
        }
    }

    fun subtractInPlace(a: DoubleArray, b: DoubleArray) {
        for (i in a.indices) {
            a[i] -= b[i]
        }
    }
}
