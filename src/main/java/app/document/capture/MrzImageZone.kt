package app.document.capture

import android.graphics.Bitmap
import android.graphics.Rect
import nl.galtatia.ocr.engine.mrz.MachineReadableZone

class MrzImageZone(
    private val lines: Array<String>,
    private val boxes: List<List<Rect>>?,
    val image: Bitmap?,
    private val verticalOffset: Int,
    val vizScores: Array<FloatArray>
) : MachineReadableZone {
    constructor(mrz: String, boxes: List<List<Rect>>?, image: Bitmap?, verticalOffset: Int, scores: Array<FloatArray>) : this(
        mrz.split("\n").toTypedArray(),
        boxes,
        image,
        verticalOffset,
        scores
    )

    fun getFullCrop(): Bitmap? {
        return getCrop(0, 0, lineWidth, lineCount)
    }

    // Crops the image to the union of the character boxes in the given character range
    override fun getCrop(x: Int, y: Int, width: Int, height: Int): Bitmap? {
        // x and width count characters and y and height count lines, checked against lines[0]
        // length and the line count. The image and the boxes must be present.
        if (x < 0 || y < 0 || width + x > lineWidth || height + y > lineCount || image == null || boxes == null) {
            return null
        }
        // The boxes are present here, so the loop below narrows the minimums and maximums
        // before they are passed to createBitmap.
        var minX = Int.MAX_VALUE
        var minY = Int.MAX_VALUE
        var maxX = 0
        var maxY = 0
        for (line in y until y + height) {
            for (index in x until x + width) {
                if (boxes != null) {
                    val box = boxes[line][index]
                    minX = minOf(minX, box.left)
                    minY = minOf(minY, box.top)
                    maxX = maxOf(maxX, box.right)
                    maxY = maxOf(maxY, box.bottom)
                }
            }
        }
        // Box tops are shifted up by verticalOffset to match the image coordinates.
        return Bitmap.createBitmap(image, minX, minY - verticalOffset, maxX - minX, maxY - minY)
    }

    override fun getLineCount(): Int {
        return lines.size
    }

    override fun getLineWidth(): Int {
        // Throws when lines is empty; every line is taken to be as long as the first.
        return lines[0].length
    }

    override fun getLines(): Array<String> {
        return lines
    }

    override fun getMRZBitmap(): Bitmap? {
        return getFullCrop()
    }

    override fun getVIZImage(): Bitmap? {
        return image
    }
}
