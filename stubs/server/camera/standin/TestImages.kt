// Stand-in for what a device camera sees: test scenes drawn in code (java.awt, headless) with a
// font the machine has. Used by the camera stand-in (StandInCamera) in tests.
package camera.standin

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.geom.Ellipse2D
import java.awt.image.BufferedImage

/**
 * A test scene as ARGB pixels. [documentQuad] (x, y of the four corners: left-top, right-top,
 * right-bottom, left-bottom) and [mrzRect] (left, top, right, bottom) say where the document and
 * its MRZ are, when there is one.
 */
class TestImage(
    val width: Int,
    val height: Int,
    val argb: IntArray,
    val documentQuad: FloatArray? = null,
    val mrzRect: FloatArray? = null,
)

object TestImages {
    /** ICAO Doc 9303 specimen TD1 MRZ (card). */
    val TD1_MRZ = listOf(
        "I<UTOD231458907<<<<<<<<<<<<<<<",
        "7408122F1204159UTO<<<<<<<<<<<6",
        "ERIKSSON<<ANNA<MARIA<<<<<<<<<<",
    )

    /** ICAO Doc 9303 specimen TD3 MRZ (passport). */
    val TD3_MRZ = listOf(
        "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<",
        "L898902C36UTO7408122F1204159ZE184226B<<<<<10",
    )

    /** The monospaced font the MRZ is set in; any machine with DejaVu fonts has it. */
    const val MRZ_FONT = "DejaVu Sans Mono"

    init {
        System.setProperty("java.awt.headless", "true")
    }

    /**
     * A document lying flat on a grey desk: a light page of [pageRatio] (width / height) filling
     * [fill] of the frame height, centred, with the MRZ lines in its bottom part at the TD1 (card)
     * or TD3 (passport) layout's place.
     */
    fun documentPage(
        width: Int = 1920,
        height: Int = 1080,
        mrz: List<String> = TD1_MRZ,
        pageRatio: Float = 85.6f / 53.98f,
        fill: Float = 0.7f,
    ): TestImage {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.color = Color(70, 72, 78)
        g.fillRect(0, 0, width, height)

        val pageH = height * fill
        val pageW = pageH * pageRatio
        val left = (width - pageW) / 2
        val top = (height - pageH) / 2
        g.color = Color(236, 234, 226)
        g.fillRect(left.toInt(), top.toInt(), pageW.toInt(), pageH.toInt())

        // Millimetres on the page: a card is 85.6 mm wide, a passport page 125 mm.
        val card = mrz[0].length == 30
        val pageMm = if (card) 85.6f else 125f
        val mm = pageW / pageMm
        // A dark photo area and a few printed lines, as on a real data page.
        g.color = Color(120, 110, 100)
        g.fillRect((left + 4 * mm).toInt(), (top + (if (card) 6 else 20) * mm).toInt(), (22 * mm).toInt(), (28 * mm).toInt())
        g.color = Color(90, 90, 110)
        g.stroke = BasicStroke(mm * 0.4f)
        for (i in 0 until 4) {
            val y = top + ((if (card) 10 else 24) + 6 * i) * mm
            g.drawLine((left + 32 * mm).toInt(), y.toInt(), (left + (pageMm - 8) * mm).toInt(), y.toInt())
        }

        // OCR-B is set at 10 characters per inch (2.54 mm pitch); the capital height is about 2.4 mm.
        val pitch = 2.54f * mm
        g.font = Font(MRZ_FONT, Font.PLAIN, fontSizeFor(pitch))
        g.color = Color(20, 20, 24)
        val lineGap = (if (card) 4.2f else 4.6f) * mm
        val firstBaseline = top + (if (card) 40f else 70f) * mm
        val mrzLeft = left + (if (card) 4f else 6f) * mm
        mrz.forEachIndexed { row, line ->
            line.forEachIndexed { col, c ->
                g.drawString(c.toString(), mrzLeft + col * pitch, firstBaseline + row * lineGap)
            }
        }
        g.dispose()
        val capHeight = 2.4f * mm
        return TestImage(
            width, height, image.getRGB(0, 0, width, height, null, 0, width),
            floatArrayOf(left, top, left + pageW, top, left + pageW, top + pageH, left, top + pageH),
            floatArrayOf(mrzLeft, firstBaseline - capHeight * 1.2f, mrzLeft + mrz[0].length * pitch, firstBaseline + (mrz.size - 1) * lineGap + capHeight * 0.3f),
        )
    }

    /** The font size whose character advance is [pitch] pixels. */
    fun fontSizeFor(pitch: Float): Int {
        val probe = BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
        val advance = probe.getFontMetrics(Font(MRZ_FONT, Font.PLAIN, 100)).charWidth('M')
        probe.dispose()
        return (100 * pitch / advance).toInt()
    }

    /**
     * MRZ [lines] printed black on white at [pitch] pixels per character, as 8-bit grey (0 is
     * ink). [boxes] holds each character's ink bounds (left, top, right, bottom; right and bottom
     * exclusive), line by line.
     */
    class PrintedMrz(val width: Int, val height: Int, val gray: ByteArray, val boxes: List<List<IntArray>>)

    fun printedMrz(lines: List<String>, pitch: Int = 24): PrintedMrz {
        val lineGap = pitch * 2
        val width = pitch * (lines.maxOf { it.length } + 2)
        val height = lineGap * (lines.size + 1)
        val image = BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        g.color = Color.WHITE
        g.fillRect(0, 0, width, height)
        g.color = Color.BLACK
        g.font = Font(MRZ_FONT, Font.PLAIN, fontSizeFor(pitch.toFloat()))
        lines.forEachIndexed { row, line ->
            line.forEachIndexed { col, c -> g.drawString(c.toString(), (col + 1) * pitch, (row + 1) * lineGap) }
        }
        g.dispose()
        val gray = ByteArray(width * height)
        image.raster.getDataElements(0, 0, width, height, gray)
        val boxes = lines.mapIndexed { row, line ->
            line.indices.map { col -> inkBounds(gray, width, (col + 1) * pitch, (row + 1) * lineGap - pitch * 3 / 2, pitch, pitch * 17 / 10) }
        }
        return PrintedMrz(width, height, gray, boxes)
    }

    /** The bounds of the ink (grey below 128) in the cell; an empty cell gives a 1 px box at its foot. */
    private fun inkBounds(gray: ByteArray, stride: Int, x0: Int, y0: Int, w: Int, h: Int): IntArray {
        var l = Int.MAX_VALUE; var t = Int.MAX_VALUE; var r = -1; var b = -1
        for (y in y0 until y0 + h) for (x in x0 until x0 + w) {
            if ((gray[y * stride + x].toInt() and 0xff) < 128) {
                if (x < l) l = x; if (x > r) r = x; if (y < t) t = y; if (y > b) b = y
            }
        }
        return if (r < 0) intArrayOf(x0, y0 + h - 2, x0 + 1, y0 + h - 1) else intArrayOf(l, t, r + 1, b + 1)
    }

    /** The desk with nothing on it. */
    fun emptyScene(width: Int = 1920, height: Int = 1080): TestImage {
        val argb = IntArray(width * height) { 0xFF46484E.toInt() }
        return TestImage(width, height, argb)
    }

    /**
     * What a front camera sees: a light wall and a face shape (skin oval, two dark eyes, a mouth)
     * 0.6 of the shorter side high.
     */
    fun face(width: Int = 640, height: Int = 480): TestImage {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = Color(210, 214, 220)
        g.fillRect(0, 0, width, height)
        val fh = minOf(width, height) * 0.6f
        val fw = fh * 0.75f
        val cx = width / 2f
        val cy = height / 2f
        g.color = Color(224, 180, 150)
        g.fill(Ellipse2D.Float(cx - fw / 2, cy - fh / 2, fw, fh))
        g.color = Color(40, 30, 30)
        g.fill(Ellipse2D.Float(cx - fw * 0.25f - fw * 0.06f, cy - fh * 0.12f, fw * 0.12f, fh * 0.07f))
        g.fill(Ellipse2D.Float(cx + fw * 0.25f - fw * 0.06f, cy - fh * 0.12f, fw * 0.12f, fh * 0.07f))
        g.color = Color(150, 70, 70)
        g.stroke = BasicStroke(fh * 0.02f)
        g.drawLine((cx - fw * 0.18f).toInt(), (cy + fh * 0.22f).toInt(), (cx + fw * 0.18f).toInt(), (cy + fh * 0.22f).toInt())
        g.dispose()
        return TestImage(width, height, image.getRGB(0, 0, width, height, null, 0, width))
    }
}
