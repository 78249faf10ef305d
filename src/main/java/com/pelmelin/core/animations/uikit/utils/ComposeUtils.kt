/*
 * Compose layout helpers: one finds how many leading characters of a string fit within the
 * available constraints, the other sets an aspect ratio from an ImageVector's f() divided by e().
 */
package com.pelmelin.core.animations.uikit.utils

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp

import w2.q7_2

@Composable
fun rememberFittingCharacters(
    text: String,
    style: TextStyle =
        q7_2.y().current,
): MutableState<Int> {
    // Keyed on text, so a new string resets the count to its full length, and the count is kept
    // across saved-state restoration.
    val charactersCount =
        rememberSaveable(text) {
            mutableStateOf(text.length)
        }
    BoxWithConstraints {
        val textMeasurer = rememberTextMeasurer()
        val size = Dp(constraints.l().toFloat())

        // The loop runs after composition, so callers first get the full length and then smaller
        // values; a 44-character line whose first 40 characters fit ends at 40, and a width too
        // narrow for one character ends at zero.
        LaunchedEffect(text, a()) {
            // Drop characters until the measured text no longer exceeds the available space
            while (charactersCount.value > 0 &&
                Dp(textMeasurer.measure(
                        text = text.take(charactersCount.value),
                        style = style,
                    ).size.g().toFloat()) > size
            ) {
                charactersCount.value--
            }
        }
    }
    // The state itself is returned, not its value, so callers recompose as the effect lowers it.
    return charactersCount
}

fun Modifier.aspectRatio(imageVector: ImageVector): Modifier {
    return aspectRatio(imageVector.f() / imageVector.e(), false)
}
