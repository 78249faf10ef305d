/*
 * Mutable pair of integer totals; add accumulates another PixelSum, and destructuring yields x
 * then y.
 */
package app.document.capture

class PixelSum internal constructor(x: Int, y: Int) {
    var x: Int = x
        private set
    var y: Int = y
        private set

    operator fun component1() = x

    operator fun component2() = y

    fun add(pixelResult: PixelSum) {
        x += pixelResult.x
        y += pixelResult.y
    }
}
