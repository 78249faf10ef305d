/*
 * Scrolls a single child horizontally back and forth when it is wider than the space it is given.
 * The layout measures the child with unbounded width and stores the child and container widths in
 * state. A change in those widths restarts the effect, which recomputes the offset on every frame.
 * The layout then places the child at that offset and clips whatever falls outside its bounds.
 */
package com.daltelor.xs2awizard.form.components.shared

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints
import kotlinx.coroutines.delay

@Composable
fun AnimatedAutoScrollContainer(
    modifier: Modifier = Modifier,
    scrollSpeed: Int = 5000,
    delay: Int = 1000,
    children: @Composable () -> Unit
) {
    var offset by remember { mutableStateOf(0) }
    var contentLayoutInfo by remember { mutableStateOf<ContentLayoutInfo?>(null) }

    // The effect is keyed on the layout info, so each new measurement resets the offset to 0 and
    // restarts the loop.
    LaunchedEffect(contentLayoutInfo) {
        offset = 0
        val info = contentLayoutInfo ?: return@LaunchedEffect
        // A missing info or a child that fits the container leaves the offset at 0.
        if (info.width <= info.containerWidth) return@LaunchedEffect
        // Duration grows with the width ratio: a speed of 5000, a width of 1500 and a container of
        // 1000 give 5000 * 1500 / 1000 = 7500 ms.
        val scrollDuration = scrollSpeed * info.width / info.containerWidth
        while (true) {
            // The target is negative: 1000 - 1500 = -500 moves the child left until its right edge
            // meets the container's.
            val animation = TargetBasedAnimation(
                animationSpec = infiniteRepeatable(
                    animation = tween(
                        durationMillis = scrollDuration,
                        delayMillis = delay,
                        easing = LinearEasing
                    ),
                    repeatMode = RepeatMode.Reverse
                ),
                typeConverter = Int.VectorConverter,
                initialValue = 0,
                targetValue = info.containerWidth - info.width
            )
            // The first frame's timestamp is the time origin for the play time.
            val startTime = withFrameNanos { it }
            while (true) {
                val playTime = withFrameNanos { it } - startTime
                offset = animation.getValueFromNanos(playTime)
                if (animation.isFinishedFromNanos(playTime)) {
                    delay(delay.toLong())
                    break
                }
            }
        }
    }

    Layout(
        modifier = modifier
            .clipToBounds(),
        content = children
    ) { measurables, constraints ->
        require(measurables.size == 1)

        // The child may be wider than the container so it can be scrolled.
        val childConstraints = constraints.copy(maxWidth = Constraints.Infinity)
        val placeable = measurables.first().measure(childConstraints)

        // Equal widths still record info, but the effect then returns early.
        if (placeable.width >= constraints.maxWidth) {
            contentLayoutInfo = ContentLayoutInfo(placeable.width, constraints.maxWidth)
        } else {
            contentLayoutInfo = null
        }

        // The container takes the full max width, and the child sits at the current horizontal
        // offset.
        layout(constraints.maxWidth, placeable.height) {
            placeable.place(offset, 0)
        }
    }
}

/**
 * Holds the measured child width and the container's max width.
 */
private data class ContentLayoutInfo(
    val width: Int,
    val containerWidth: Int
)
