/*
 * Draws a flag two thirds as tall as it is wide, with twelve star icons evenly spaced on a ring
 * around its center. Each star's point comes from polarOffset and is then moved by a
 * graphics-layer translation so that the icon's center sits on the ring.
 */
package com.pelmelin.core.animations.uikit.images

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

import com.pelmelin.core.R

import com.pelmelin.core.animations.uikit.utils.polarOffset

@Composable
fun EuFlag(size: Dp) {
    // A 90.dp width gives a 60.dp tall flag.
    val height: Dp = size * 0.6666667f
    val width = size
    val density = LocalDensity.current
    val width_px = with(density) { size.toPx() }
    val height_px = with(density) { height.toPx() }

    // One third of the height, so a 60.dp tall flag gets a 20.dp ring radius.
    val radius_px = 0.33333334f * height_px

    Surface(
        modifier = Modifier.size(width, height),
        color = colorResource(R.color.readid_eu_flag_background_color),
        contentColor = colorResource(R.color.readid_eu_flag_star_color),
    ) {
        Box(
            Modifier.fillMaxSize()
        ) {
            var angle = 0f
            repeat(12) {
                val (x, y) = polarOffset(radius_px, angle)
                Icon(
                    imageVector = starImageVector(), contentDescription = null,
                    modifier = Modifier
                        .graphicsLayer {
                            // Half of the star size (height / 9) is height_px / 18, so subtracting
                            // it centers each icon on its ring point.
                            this.translationX = x + width_px / 2 - height_px / 18
                            this.translationY = y + height_px / 2 - height_px / 18
                        }
                        .size(height / 9f),
                )
                // Twelve steps of 30 degrees cover the full circle.
                angle += 30f
            }
        }
    }
}
