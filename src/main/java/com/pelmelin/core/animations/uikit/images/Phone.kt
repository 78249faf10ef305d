/*
 * Draws a phone outline: a stroked rounded-rectangle bezel and a filled notch, with the caller's
 * content clipped to the screen's rounded corners. Sizes come from the width: the default height
 * is 16:9, the corner radius is 7.5% of the height and the bezel is 4% of the width. The Canvas
 * stores its measured size in the canvasSize state, and rememberNotchPath reads that state to
 * center the notch horizontally.
 */
package com.pelmelin.core.animations.uikit.images

import androidx.annotation.Keep
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified

import com.pelmelin.core.R

@Keep
@Composable
fun Phone(
    modifier: Modifier = Modifier,
    width: Dp,
    height: Dp = width * 1.7777778f,
    cornerRadius: Dp = Dp.Unspecified,
    content: @Composable BoxScope.() -> Unit
) {
    val density = LocalDensity.current
    val width_px = remember(density, width) { with(density) { width.toPx() } }
    val height_px = remember(density, height) { with(density) { height.toPx() } }
    // The parameter keeps the caller's radius when it is given. For a 100.dp width, the height is
    // about 177.8.dp, the corner radius about 13.3.dp and the bezel 4.dp.
    val cornerRadius = remember(cornerRadius, height) { if (cornerRadius.isSpecified) cornerRadius else height * 0.075f }
    val cornerRadius_px = remember(density, cornerRadius) { with(density) { cornerRadius.toPx() } }

    val bezelWidth = remember(width) { width * 0.04f }
    val bezelWidth_px = remember(density, bezelWidth) { with(density) { bezelWidth.toPx() } }
    val bezelColor = colorResource(R.color.readid_phone_bezel_color)

    val notchColor = colorResource(R.color.readid_phone_notch_color)
    var canvasSize by remember { mutableStateOf(Size.Unspecified) }
    // The notch starts on the stroke's centerline. It is half the width plus four bezels wide and
    // two bezels tall, so a 100.dp phone gets a 66.dp by 8.dp notch.
    val notchPath = rememberNotchPath(
        canvasSize,
        top = bezelWidth_px / 2,
        notchWidth = width_px / 2 + bezelWidth_px * 2,
        notchHeight = bezelWidth_px * 2,
        radius = cornerRadius_px
    )

    Box(modifier.size(width, height)) {
        Canvas(Modifier.fillMaxSize()) {
            // Writing the state while drawing updates the notch path whenever the canvas size
            // changes.
            canvasSize = size
            // A stroke is centered on its outline, so insetting by half the bezel keeps the whole
            // stroke inside the box. Shrinking the radius by the same amount makes the outer edge
            // follow cornerRadius.
            drawRoundRect(
                bezelColor,
                topLeft = Offset(bezelWidth_px / 2, bezelWidth_px / 2),
                size = Size(width_px - bezelWidth_px, height_px - bezelWidth_px),
                CornerRadius(cornerRadius_px - bezelWidth_px / 2),
                style = Stroke(bezelWidth_px)
            )

            drawPath(path = notchPath, color = notchColor)
        }
        Box(
            Modifier
                .fillMaxSize()
                .padding(2.dp)
                .clip(RoundedCornerShape(cornerRadius))
        ) {
            content()
        }
    }
}

/**
 * Builds the notch as a closed shape: a straight top edge, then down the right side and back along
 * the bottom to the left side. Only the width of size is used, to center the notch.
 */
@Composable
private fun rememberNotchPath(
    size: Size,
    top: Float = 0f,
    notchWidth: Float,
    notchHeight: Float,
    radius: Float = 0f
): Path {
    val (width) = size
    val centerX = width / 2
    val left = centerX - notchWidth / 2
    val right = centerX + notchWidth / 2
    // Keyed on width rather than on left and right, which are derived from width and notchWidth.
    return remember(width, top, notchWidth, notchHeight, radius) {
        Path().apply {
            moveTo(left, top)
            lineTo(right, top)
            // The arc runs from its oval's right midpoint (0 degrees) clockwise to its bottom
            // point, which lies at top + notchHeight. A radius of zero or less uses a square
            // corner instead.
            if (radius > 0) arcTo(
                Rect(
                    right - radius * 2,
                    top + notchHeight * 2 - radius * 2,
                    right,
                    top + notchHeight
                ),
                0f,
                90f,
                false
            )
            else lineTo(right, top + notchHeight)
            // It starts at this oval's bottom point, so the line drawn to it forms the notch's
            // bottom edge, and it ends at the oval's left midpoint.
            if (radius > 0) arcTo(
                Rect(
                    left,
                    top + notchHeight * 2 - radius * 2,
                    left + radius * 2,
                    top + notchHeight
                ),
                90f,
                90f,
                false
            )
            else lineTo(left, top + notchHeight)
            // Closing draws the left side straight back up to the starting point.
            close()
        }
    }
}
