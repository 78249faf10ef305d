package app.document.capture

class PixelSum internal constructor(x: Int, y: Int) {
    var x: Int = x
        private set
    var y: Int = y
        private set

    /**
     * Adds in place; an Int sum that overflows wraps around.
     */
    fun add(pixelResult: PixelSum) {
        x += pixelResult.x
        y += pixelResult.y
    }
}
