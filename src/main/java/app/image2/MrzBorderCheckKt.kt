package app.image2

import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/** Sums the pixel values (read unsigned, 0..255) at the points in [start, end) of the list. */
private fun Sample2(list: List<Size2>, start: Int, end: Int, width: Int, data: ByteArray) = list.slice(start until end).sumBy { (x, y) ->
    val index = y * width + x
    // Points outside the buffer count as 0 instead of throwing.
    if (index in data.indices) data[index].toInt() and 0xFF else 0
}

/** Walks the line from (start, y1) to (end, y2) with an integer error term, one point per x. */
private fun SampleIndices(start: Int, y1: Int, end: Int, y2: Int): List<Size2> {
    val flipY = y1 > y2
    var y = if (flipY) y2 else y1

    val dx = end - start
    // Slope terms are doubled so the error stays integer, the usual Bresenham line walk; y is
    // stepped upward and mirrored back when the line falls.
    val dy = ((if (flipY) y1 else y2) - y) * 2
    val maxError = dx * 2
    var error = dy - dx

    return (start until end).map {
        val result = Size2(it, if (flipY) y2 - (y - y1) else y)

        if (error >= 0) {
            y++
            error += dy - maxError
        } else {
            error += dy
        }

        result
    }
}

/** Checks whether the top-left corner area is clearly darker than the other three corner areas. */
fun Barcode.isMrzBorder(inputImage: InputImage) : Boolean {
    val p = cornerPoints ?: return false
    val data = inputImage.byteBuffer?.array() ?: return false

    if (p.size != 4) return false

    val (lt, rt, rb, lb) = p

    val wref = IntArray(3)
    val whiteTop = SampleIndices(lt.x + 2, lt.y + 2, rt.x - 2, rt.y + 2)
    val whiteBot = SampleIndices(lb.x + 2, lb.y - 2, rb.x - 2, rb.y - 2)
    val width = inputImage.width
    // Each corner sample covers a quarter of the shorter of the top and bottom lines, inset by 2
    // pixels from the edges.
    val sampleWidth = minOf(whiteTop.size / 4, whiteBot.size / 4)
    val tl = Sample2(whiteTop, 0, sampleWidth, width, data)
    val tr = Sample2(whiteTop, whiteTop.size - sampleWidth, whiteTop.size, width, data)
    wref[0] = tr
    val bl = Sample2(whiteBot, 0, sampleWidth, width, data)
    wref[1] = bl
    val br = Sample2(whiteBot, whiteBot.size - sampleWidth, whiteBot.size, width, data)
    wref[2] = br

    val min = minOf(tl, *wref)
    val total = tl + bl + tr + br

    // True only when top-left is the darkest corner and holds under 22% of the total; for sums
    // 100, 300, 300, 300 that is 0.1.
    return if (total == 0) false else min.toFloat() / total.toFloat() < 0.22f && min == tl
}
