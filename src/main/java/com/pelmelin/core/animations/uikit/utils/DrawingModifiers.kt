/*
 * Gives composables a faux-3D tilt and flat drop shadows. isometric() rotates the layer about its
 * bottom edge with a graphics layer, then skews its drawing horizontally. withShadow() emits two
 * extra Spacer composables, each sized offsetX by offsetY, whose cached draw blocks fill a bottom
 * and a left quadrilateral built from polarOffset points and the shared shadowAngle constant.
 */
package com.pelmelin.core.animations.uikit.utils

import androidx.annotation.Keep
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Horizontal skew factor used by drawTransformedContent, tan 32° ≈ 0.625.
 */
private val shadowTan = tan(32f.toRadians())
/**
 * An angle in radians, atan(1/tan 32° + tan 30°) = atan(≈2.178) ≈ 1.14; both shadow builders
 * subtract radius times this value from the inner x coordinates, about 11.4 px for a 10 px radius.
 */
private val shadowAngle =
    atan(1f / tan(32f.toRadians()) + tan(30f.toRadians())).toFloat()
private val shadowAngleDegrees = shadowAngle.toDegrees()

private fun Float.toDegrees(): Float = (this / Math.PI * 180).toFloat()

private fun Float.toRadians(): Float = (this / 180 * Math.PI).toFloat()

@Keep
@Composable
fun Modifier.isometric(): Modifier {
    // The layer rotation is set up first, and the skew is then applied while drawing the content
    // inside that rotated layer.
    return this.graphicsLayer(
        block = { applyIsometricLayer(this) },
    ).drawWithContent {
        drawTransformedContent(this)
    }
}

@Keep
@Composable
fun Modifier.withShadow(
    offsetX: Dp,
    offsetY: Dp,
    fraction: Float = 1f,
    radius: Dp,
    leftColor: Color,
    bottomColor: Color,
): Modifier {
    // The bottom shadow's Spacer is emitted before the left one; both get this modifier plus a
    // size, and the chain returned is the receiver itself.
    return this.bottomShadow(bottomColor, fraction, offsetX, offsetY, radius).leftShadow(
        leftColor,
        fraction,
        offsetX,
        offsetY,
        radius
    )
}

private fun applyIsometricLayer(
    scope: GraphicsLayerScope
) = with(scope) {
    // A pivot at bottom-centre keeps the bottom edge in place while the layer is rotated 30° about
    // the x axis.
    transformOrigin = TransformOrigin(0.5f, 1f)
    rotationX = -30f
}

// Draws the shadow in its own spacer; the receiver is returned unchanged.
@Composable
private fun Modifier.leftShadow(
    color: Color,
    fraction: Float,
    offsetX: Dp,
    offsetY: Dp,
    radius: Dp,
): Modifier {
    // Dp values are turned into pixels during composition, so the cache block works only in
    // pixels.
    val density = LocalDensity.current
    val shadowRadius = with(density) { radius.toPx() }
    val yOffsetPx = with(density) { offsetY.toPx() }
    // offsetX only sizes the Spacer here; the left path uses no horizontal offset.
    Spacer(
        this.size(offsetX, offsetY).drawWithCache {
            leftShadowDrawCache(
                shadowRadius,
                yOffsetPx,
                fraction,
                color,
                this,
            )
        }
    )
    return this
}

// Skews the content along the x axis before drawing it.
private fun drawTransformedContent(
    scope: ContentDrawScope
) {
    val drawTransformMatrix = Matrix()
    // Index 4 multiplies y into x, so a point moves right by about 0.625·y; at y = 100 it shifts
    // by 62.5 px.
    drawTransformMatrix.values[4] = shadowTan
    // save/restore keeps the skew from reaching anything drawn on this canvas after the content.
    scope.drawContext.canvas.save()
    scope.drawContext.transform.transform(matrix = drawTransformMatrix)
    scope.drawContent()
    scope.drawContext.canvas.restore()
}

/**
 * Gives a point on a circle centred at (radius, radius), with the angle in degrees clockwise from
 * the top in y-down coordinates. With radius 10, 225° gives about (2.93, 17.07), 135° gives
 * (17.07, 17.07) and 315° gives (2.93, 2.93).
 */
fun polarOffset(radius: Float, angle: Float): Pair<Float, Float> {
    val angleRad = angle.toRadians()
    return Pair(
        radius + radius * sin(angleRad),
        radius - radius * cos(angleRad)
    )
}

// Draws the shadow in its own spacer; the receiver is returned unchanged.
@Composable
private fun Modifier.bottomShadow(
    color: Color,
    fraction: Float,
    offsetX: Dp,
    offsetY: Dp,
    radius: Dp,
): Modifier {
    val density = LocalDensity.current
    val shadowRadius = with(density) { radius.toPx() }
    val xOffsetPx = with(density) { offsetX.toPx() }
    val yOffsetPx = with(density) { offsetY.toPx() }
    Spacer(
        this.size(offsetX, offsetY).drawWithCache {
            bottomShadowDrawCache(
                shadowRadius, yOffsetPx, xOffsetPx,
                fraction,
                color,
                this,
            )
        }
    )
    return this
}

/**
 * Fills the closed path with the solid colour in the given draw scope.
 */
private fun drawLeftShadowPath(
    path: Path,
    color: Color,
    scope: DrawScope
) = with(scope) {
    drawPath(path, color)
}
/**
 * Take radius 10, xOffsetPx 50 and yOffsetPx 100. The outer edge then runs from (2.93, 97.07) to
 * (47.07, 97.07) and the inner edge from (38.60, 104.14) to (-5.54, 104.14), a strip under the
 * content shifted about 8.5 px left.
 */
private fun bottomShadowDrawCache(
    radius: Float,
    yOffsetPx: Float,
    xOffsetPx: Float,
    fraction: Float,
    color: Color,
    scope: CacheDrawScope
) = with(scope) {
    val lsp = Path()
    val unitOffset = polarOffset(radius, 225f)
    val x1 = unitOffset.first
    val y1 = unitOffset.second
    val unitOffset2 = polarOffset(radius, 135f)
    val x2 = unitOffset2.first
    val y2 = unitOffset2.second
    val height = yOffsetPx - radius * 2 + y1
    val width = xOffsetPx - radius * 2 + x2
    val y3 = height
    val x3 = width
    val y4 = yOffsetPx - radius * 2 + y2
    val x4 = width

    val unitOffset3 = polarOffset(radius, 225f)
    val x5 = unitOffset3.first
    val y5 = unitOffset3.second

    val unitOffset4 = polarOffset(radius, 225f)
    val x6 = unitOffset4.first
    val y6 = unitOffset4.second

    var innerX1 = x5 - radius * shadowAngle + x1
    var innerY1 = y5 - radius + y3
    var innerX2 = x6 - radius * shadowAngle + x4
    var innerY2 = y6 - radius + y4


    // Each inner point ends at anchor + distance × fraction; with fraction 0.5, innerY1 becomes
    // 97.07 + 7.07 × 0.5 ≈ 100.6. A fraction of zero or below keeps the full depth, and one above
    // 1 lengthens it.
    if (fraction != 1f && fraction > 0f) {
        val xDist1 = innerX1 - x1
        val yDist1 = innerY1 - y3

        innerX1 += xDist1 * fraction - xDist1
        innerY1 += yDist1 * fraction - yDist1
        val xDist2= innerX2 - x4
        val yDist2 = innerY2 - y4

        innerX2 += xDist2 * fraction - xDist2
        innerY2 += fraction * yDist2 - yDist2
    }

    // Start:
    lsp.moveTo(x1, y3)
    // End:
    lsp.lineTo(x3, y4)
    lsp.lineTo(innerX2, innerY2)
    lsp.lineTo(innerX1, innerY1)
    // Close line:
    lsp.lineTo(x1, y3)
    lsp.close()

    // Only this lambda runs on each draw; the path is rebuilt only when the cache block reruns,
    // for example on a size change.
    onDrawBehind {
        drawBottomShadowPath(lsp, color, this)
    }
}

/**
 * Fills the bottom shape exactly as the left one is filled.
 */
private fun drawBottomShadowPath(
    path: Path,
    color: Color,
    scope: DrawScope
) = with(scope) {
    drawPath(path, color)
}

/**
 * With radius 10 and yOffsetPx 100, the outer edge runs up from (2.93, 97.07) to (2.93, 2.93) and
 * the inner edge from (-5.54, 10.0) down to (-5.54, 104.14). Its bottom inner corner is the same
 * point the bottom shadow reaches.
 */
private fun leftShadowDrawCache(
    radius: Float,
    yOffsetPx: Float,
    fraction: Float,
    color: Color,
    scope: CacheDrawScope
) = with(scope) {
    val lsp = Path()
    val unitOffset = polarOffset(radius, 225f)
    val x1 = unitOffset.first
    val y1 = unitOffset.second
    val unitOffset2 = polarOffset(radius, 315f)
    val x2 = unitOffset2.first
    val y2 = unitOffset2.second
    val height = yOffsetPx - radius * 2 + y1
    val y3 = height
    val y4 = height

    val unitOffset3 = polarOffset(radius, 225f)
    val x4 = unitOffset3.first
    val y5 = unitOffset3.second

    val unitOffset4 = polarOffset(radius, 225f)
    val x5 = unitOffset4.first
    val y6 = unitOffset4.second

    var innerX1 = x4 - radius * shadowAngle + x1
    var innerY1 = y5 - radius + y3
    var innerX2 = x5 - radius * shadowAngle + x2
    var innerY2 = y6 - radius + y2


    // This is the same shortening as the bottom shadow, pulling innerX2/innerY2 toward (x2, y2)
    // and innerX1/innerY1 toward (x1, y3).
    if (fraction != 1f && fraction > 0f) {
        val xDist1 = innerX2 - x2
        val yDist1 = innerY2 - y2

        innerX2 += xDist1 * fraction - xDist1
        innerY2 += yDist1 * fraction - yDist1
        val xDist2= innerX1 - x1
        val yDist2 = innerY1 - y3

        innerX1 += xDist2 * fraction - xDist2
        innerY1 += fraction * yDist2 - yDist2
    }

    // Start:
    lsp.moveTo(x1, y4)
    lsp.lineTo(x2, y2)
    lsp.lineTo(innerX2, innerY2)
    lsp.lineTo(innerX1, innerY1)
    // Close line:
    lsp.lineTo(x1, y4)
    lsp.close()

    onDrawBehind {
        drawLeftShadowPath(lsp,color, this)
    }
}
