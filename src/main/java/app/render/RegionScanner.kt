package app.render

import android.graphics.RectF
import app.capture.PageTransform

/**
 * Finds character boxes in the MRZ area of the page: [scan] maps the area of the page into a
 * text mask of [getWidth] x [getHeight] (or [applyRegion] refines the mask of the whole frame),
 * [detectCount] finds the boxes and returns how many, [getBoxData] holds four values per box
 * (left, right, top, bottom) starting at box 1, and [readMask] the mask pixels.
 */
interface RegionScanner {
    fun scan(mapping: PageTransform, mrzArea: RectF)
    fun applyRegion()
    /**
     * Counts on the mask of the last scan or applyRegion call.
     */
    fun detectCount(): Int
    /**
     * Four values per box; read only as many boxes as detectCount returned.
     */
    fun getBoxData(): IntArray
    fun readMask(): ByteArray
    fun getWidth(): Int
    fun getHeight(): Int
    fun updateSize(width: Int, height: Int)
    fun destroy()
}
