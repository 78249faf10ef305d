package nl.galtatia.ocr.vizcapture.model

import android.graphics.Color

/**
 * How the capture overlay is drawn: the guidance indicator (percentage of the view height, corner
 * radius in pixels), the character boxes, the box around the whole MRZ, the read letters, and the
 * mask around the guidance indicator.
 */
class OverlaySettings {
    /**
     * 80 percent of the view height; a corner radius of 0 draws square corners.
     */
    var guidanceIndicatorPercentage: Int = 80
    var guidanceIndicatorCornerRadius: Int = 0
    var showBoxes: Boolean = false
    var boxColor: Int = Color.GREEN
    var showOverallBox: Boolean = false
    var overallBoxColor: Int = Color.GREEN
    var showLetters: Boolean = false
    var letterColor: Int = Color.WHITE
    /**
     * Alpha 128 of 255 makes the mask about half-transparent black.
     */
    var backgroundMaskColor: Int = Color.argb(128, 0, 0, 0)
}
