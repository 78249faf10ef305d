/*
 * Pairs an optional platform span style with an optional paragraph style and gives the pair value
 * semantics. The Boolean constructor builds only a paragraph style from includeFontPadding and
 * leaves the span style null.
 */
package app.text

import androidx.compose.ui.text.PlatformParagraphStyle
import androidx.compose.ui.text.PlatformSpanStyle

class PlatformTextStyle(
    private val spanStyle: PlatformSpanStyle?,
    private val paragraphSyle: PlatformParagraphStyle?,
) {

    constructor(includeFontPadding: Boolean) : this(
        spanStyle = null,
        paragraphSyle = PlatformParagraphStyle(includeFontPadding),
    )

    internal fun getSpanStyle() = spanStyle

    internal fun getParagraphStyle() = paragraphSyle

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PlatformTextStyle) return false

        if (paragraphSyle != other.paragraphSyle) return false
        if (spanStyle != other.spanStyle) return false

        return true
    }

    /**
     * Uses the 31-multiplier scheme with 0 for null over the same two fields that equals compares,
     * so equal styles hash alike.
     */
    override fun hashCode(): Int {
        var result = spanStyle?.hashCode() ?: 0
        result = 31 * result + (paragraphSyle?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PlatformTextStyle(spanStyle=$spanStyle, paragraphSyle=$paragraphSyle)"
    }
}
