/*
 * drawContent paints an empty Box with a background Brush built from two Color values, sized by
 * Modifier.f() ahead of the background.
 */
package com.pelmelin.core.animations.uikit.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

import d2.f

internal object DrawingModifiersLambda2 {
    @Composable
    fun drawContent(phone: BoxScope) {
        // Because f() precedes background, the brush is drawn within the bounds f() gives the box.
        val backgroundGradientModifier =
            Modifier
                .f()
                .background(
                    brush =
                        Brush.c(
                            colors =
                                listOf(
                                    Color.c(),
                                    Color.b(),
                                ),
                        ),
                )
        // With no content inside, the Box shows only its gradient background.
        Box(modifier = backgroundGradientModifier)
    }
}
