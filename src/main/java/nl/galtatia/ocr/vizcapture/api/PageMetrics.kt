/*
 * Describes a document's physical layout in millimetres and converts parts of it into pixel
 * coordinates for a detected document. An instance holds the accepted aspect-ratio range, the page
 * size, the MRZ area, face image metrics, allowed MRZ sizes and MRZ character size bounds. The
 * internal helpers scale these by bounds width over physical width and bounds height over physical
 * height. Where a position is wanted, they then offset by the bounds' top-left corner. Only the
 * first FaceImageMetrics entry is used for scaling, and the companion supplies fixed presets.
 */
package nl.galtatia.ocr.vizcapture.api

import android.graphics.Rect
import android.graphics.RectF
import android.util.Range
import android.util.SizeF

import androidx.annotation.Keep

/**
 * The min and max MRZ character sizes are private and reach callers only after scaling, through
 * getMinMRZCharacterSize and getMaxMRZCharacterSize. mrzLocation, allowedMRZSizes and both
 * character sizes may be null.
 */
@Keep
class PageMetrics(
    val description: String,
    val aspectRatio: Range<Double>,
    val physicalSize: SizeF,
    val mrzLocation: RectF?,
    val faceImages: List<FaceImageMetrics>,
    val allowedMRZSizes: Array<MRZSize>?,
    private val minMRZCharacterSize: SizeF?,
    private val maxMRZCharacterSize: SizeF?,
    val allowDefaultFaceImageFallback: Boolean
) {
    /**
     * The ratio of the nominal page size, kept apart from the aspectRatio range. For ICAO_TD1 it
     * is 85.60 / 53.98 ≈ 1.586, inside the range 1.5 to 1.66. It is computed in Float and then
     * widened to Double.
     */
    internal val specAspectRatio = (physicalSize.width / physicalSize.height).toDouble()
    /**
     * Scales the first face image's size by size over physicalSize on each axis independently, so
     * a target with a different aspect stretches it. It returns null when there are no face
     * images. Example: a width of 1250 on ICAO_TD3 gives scaleX 10.
     */
    internal fun getFaceImageSize(size: SizeF): SizeF? {
        if (faceImages.isEmpty()) {
            return null
        }
        val source = faceImages[0].size
        val scaleX =
            size.width / physicalSize.width
        val scaleY =
            size.height / physicalSize.height
        return SizeF(source.width * scaleX, source.height * scaleY)
    }

    /**
     * Maps the first face image's area into the bounds. Each offset and extent is scaled, has 0.5
     * added and is truncated, and left and top are then shifted by the bounds origin. Width and
     * height are rounded on their own, so right and bottom can be one pixel off from rounding the
     * source edges directly. Example: 856 px wide bounds on ICAO_TD1 give scaleX 10, so a 5.0 mm
     * left edge lands at bounds.left + 50.
     */
    internal fun getFaceImageZone(documentBounds: Rect): Rect? {
        if (faceImages.isEmpty()) {
            return null
        }
        val source = faceImages[0].area
        val scaleX =
            documentBounds.width() / physicalSize.width
        val scaleY =
            documentBounds.height() / physicalSize.height
        val left =
            (source.left * scaleX + .5f).toInt() + documentBounds.left
        val top =
            (source.top * scaleY + .5f).toInt() + documentBounds.top
        val width = (source.width() * scaleX + .5f).toInt()
        val height = (source.height() * scaleY + .5f).toInt()
        return Rect(left, top, left + width, top + height)
    }

    /**
     * Uses the same scaling as getFaceImageZone but stays in float without rounding. Because
     * mrzLocation is a val, the null check smart-casts it. Example: ICAO_TD3 bounds 880 px high
     * give scaleY 10, so top = 620 + bounds.top and height = 24 × 10 = 240.
     */
    internal fun getMRZLocation(documentBounds: Rect): RectF? {
        if (mrzLocation == null) {
            return null
        }
        val scaleX =
            documentBounds.width() / physicalSize.width
        val scaleY =
            documentBounds.height() / physicalSize.height
        val left = mrzLocation.left * scaleX + documentBounds.left
        val top = mrzLocation.top * scaleY + documentBounds.top
        val width = mrzLocation.width() * scaleX
        val height = mrzLocation.height() * scaleY
        return RectF(left, top, left + width, top + height)
    }

    /**
     * Returns null when no bound is configured. With the 3.00 by 3.50 mm maximum used by every
     * preset, an 856 by 540 px TD1 capture gives scales 10 and about 10.004, so roughly 30 by 35
     * px.
     */
    internal fun getMaxMRZCharacterSize(documentBounds: Rect): SizeF? {
        if (maxMRZCharacterSize == null) {
            return null
        }
        val scaleX =
            documentBounds.width() / physicalSize.width
        val scaleY =
            documentBounds.height() / physicalSize.height
        return SizeF(maxMRZCharacterSize.width * scaleX, maxMRZCharacterSize.height * scaleY)
    }

    /**
     * Mirrors the maximum for the lower bound, which is 0.60 by 1.30 mm in every preset. For the
     * same 856 by 540 px TD1 capture that is about 6 by 13 px.
     */
    internal fun getMinMRZCharacterSize(documentBounds: Rect): SizeF? {
        if (minMRZCharacterSize == null) {
            return null
        }
        val scaleX =
            documentBounds.width() / physicalSize.width
        val scaleY =
            documentBounds.height() / physicalSize.height
        return SizeF(minMRZCharacterSize.width * scaleX, minMRZCharacterSize.height * scaleY)
    }

    /**
     * Uses the horizontal axis only, so a capture whose vertical scale differs still gets the
     * width-based value. Example: a width of 1250 on ICAO_TD3 gives 10 px per mm.
     */
    internal fun getPixelsPerMillimeter(width: Int): Float {
        return width / physicalSize.width
    }

    /**
     * Range.contains includes both ends, so 1.5 and 1.66 both match ICAO_TD1. TD1, IDENTITY_CARD
     * and EU_EDL share that same range, so a ratio alone cannot tell them apart.
     */
    internal fun matchesRatio(ratio: Double): Boolean {
        return aspectRatio.contains(ratio)
    }

    @Keep
    companion object {
        /**
         * mrzLocation is given as left, top, right and bottom in millimetres, so TD1's MRZ spans
         * 81.6 by 17 mm along the lower part of the card.
         */
        @JvmField
        val ICAO_TD1 = PageMetrics(
            "ICAO TD1",
            Range(1.5, 1.66),
            SizeF(85.60f, 53.98f),
            RectF(2.00f, 36.00f, 83.60f, 53.00f),
            listOf(
                FaceImageMetrics.ICAO_TD1,
                FaceImageMetrics.ICAO_TD1_OPT1,
                FaceImageMetrics.ICAO_TD1_OPT2
            ),
            arrayOf(MRZSize.ICAO_TD1),
            SizeF(0.60f, 1.30f),
            SizeF(3.00f, 3.50f),
            false
        )
        @JvmField
        val ICAO_TD2 = PageMetrics(
            "ICAO TD2",
            Range(1.35, 1.44),
            SizeF(105.0f, 74.0f),
            RectF(2.00f, 53.75f, 103.0f, 71.75f),
            listOf(FaceImageMetrics.ICAO_TD2),
            arrayOf(MRZSize.ICAO_TD2),
            SizeF(0.60f, 1.30f),
            SizeF(3.00f, 3.50f),
            true
        )
        @JvmField
        val ICAO_TD3 = PageMetrics(
            "ICAO TD3",
            Range(1.3, 1.56),
            SizeF(125.0f, 88.0f),
            RectF(3.00f, 62.00f, 122.0f, 86.00f),
            listOf(FaceImageMetrics.ICAO_TD3),
            arrayOf(MRZSize.ICAO_TD3),
            SizeF(0.60f, 1.30f),
            SizeF(3.00f, 3.50f),
            true
        )
        @JvmField
        val ICAO_MRV_A = PageMetrics(
            "ICAO Machine Readable Visa format A",
            Range(1.48, 1.52),
            SizeF(120.0f, 80.0f),
            RectF(2.00f, 48.80f, 118.0f, 74.00f),
            listOf(FaceImageMetrics.ICAO_MRV_A),
            arrayOf(MRZSize.ICAO_MRV_A),
            SizeF(0.60f, 1.30f),
            SizeF(3.00f, 3.50f),
            true
        )
        /**
         * ICAO_TD2, ICAO_MRV_B and CNIS share the 105 by 74 mm size. MRV_B differs from TD2 in a
         * narrower ratio range and an MRZ ending at 66.75 instead of 71.75, while CNIS places its
         * MRZ between 57 and 69.
         */
        @JvmField
        val ICAO_MRV_B = PageMetrics(
            "ICAO Machine Readable Visa format B",
            Range(1.4, 1.44),
            SizeF(105.0f, 74.0f),
            RectF(2.00f, 53.75f, 103.0f, 66.75f),
            listOf(FaceImageMetrics.ICAO_MRV_B),
            arrayOf(MRZSize.ICAO_MRV_B),
            SizeF(0.60f, 1.30f),
            SizeF(3.00f, 3.50f),
            true
        )
        /**
         * General metrics of a generic identity card.
         */
        @JvmField
        val IDENTITY_CARD = PageMetrics(
            "Generic identity card",
            Range(1.5, 1.66),
            SizeF(85.60f, 54.00f),
            RectF(2.00f, 36.00f, 83.60f, 53.00f),
            listOf(FaceImageMetrics.IDENTITY_CARD),
            arrayOf(MRZSize.ICAO_TD1),
            SizeF(0.60f, 1.30f),
            SizeF(3.00f, 3.50f),
            false
        )
        @JvmField
        val CNIS = PageMetrics(
            "Carte nationale d’identité sécurisée",
            Range(1.4, 1.44),
            SizeF(105.0f, 74.0f),
            RectF(2.00f, 57.00f, 103.0f, 69.00f),
            listOf(FaceImageMetrics.CNIS),
            arrayOf(MRZSize.CNIS),
            SizeF(0.60f, 1.30f),
            SizeF(3.00f, 3.50f),
            true
        )
        @JvmField
        val EU_EDL = PageMetrics(
            "EU Driving Licence",
            Range(1.5, 1.66),
            SizeF(85.60f, 53.98f),
            RectF(1.00f, 42.00f, 84.6f, 50.00f),
            listOf(FaceImageMetrics.EU_EDL),
            arrayOf(MRZSize.EU_EDL),
            SizeF(0.60f, 1.30f),
            SizeF(3.00f, 3.50f),
            true
        )
    }
}
