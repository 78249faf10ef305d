/*
 * Wraps a supported video encoder info and answers each of its width and height queries with the
 * two exchanged, while isSupported and bitrateRange pass straight through.
 */
package codec2

import android.util.Range

class SwappedDimensionsEncoderInfo(private val videoEncoderInfo: VideoEncoderInfo) : VideoEncoderInfo {

    init {
        // Construction throws IllegalArgumentException when the wrapped encoder is not supported.
        require(videoEncoderInfo.isSupported)
    }

    /**
     * Example: asking about 1080x1920 checks 1920x1080 on the wrapped encoder.
     */
    override fun isSizeSupported(width: Int, height: Int): Boolean =
        videoEncoderInfo.isSizeSupported(height, width)

    override fun isBitrateSupported(width: Int, height: Int): Boolean =
        videoEncoderInfo.isBitrateSupported(height, width)

    override val isSupported: Boolean
        get() = videoEncoderInfo.isSupported

    override val heightAlignment: Int
        get() = videoEncoderInfo.widthAlignment

    override val supportedWidths: Range<Int>
        get() = videoEncoderInfo.supportedHeights

    override val supportedHeights: Range<Int>
        get() = videoEncoderInfo.supportedWidths

    /**
     * A width given here is a height for the wrapped encoder, so its range of widths is returned.
     */
    override fun getSupportedHeights(width: Int): Range<Int> =
        videoEncoderInfo.getSupportedWidths(width)

    override val widthAlignment: Int
        get() = videoEncoderInfo.heightAlignment

    override fun getSupportedWidths(height: Int): Range<Int> =
        videoEncoderInfo.getSupportedHeights(height)

    override val bitrateRange: Range<Int>
        get() = videoEncoderInfo.bitrateRange
}
