/*
 * Holds a window's dp size and its Material size class. It turns the width-to-height ratio into
 * near-square, wide and very-wide flags, and getScaleType maps those flags to a PreviewView scale
 * type. BelleraTheme reads the size and the size class to choose typography.
 */
package com.bellera.sdk.ui.internal

import androidx.camera.view.PreviewView
import androidx.compose.ui.unit.DpSize
import androidx.compose.material3.windowsizeclass.WindowSizeClass

/**
 * A class that provides information about the window the Bellera SDK is currently located in.
 */
data class WindowInformation
    constructor(
        val windowSize: DpSize,
        val windowSizeClass: WindowSizeClass,
    ) {
        val isNearSquare: Boolean
            get() {
                // Dividing Dp by Dp gives a Float, so a zero height yields Infinity or NaN.
                // Example: 800 by 600 gives about 1.33, which is inside 0.85 to 1.47.
                val aspectRatio = windowSize.width / windowSize.height
                return aspectRatio in SQUARE_MIN_RATIO..EXPANDED_RATIO
            }

        // The ranges overlap: a 1.33 ratio counts as both wide and near square.
        val isWide: Boolean
            get() =
                windowSize.width / windowSize.height >= MEDIUM_RATIO

        val isVeryWide: Boolean
            get() =
                windowSize.width / windowSize.height >= EXPANDED_RATIO

        fun getScaleType(isSourceInfoProvider: Boolean): PreviewView.ScaleType =
            when {
                // A very-wide window, such as 1600 by 900 (about 1.78), is aligned to the start
                // when isSourceInfoProvider is true and to the end otherwise.
                isVeryWide && isSourceInfoProvider -> {
                    PreviewView.ScaleType.FIT_START
                }

                isVeryWide && !isSourceInfoProvider -> {
                    PreviewView.ScaleType.FIT_END
                }

                // Ratios from 1.24 up to 1.47 fit centered, while narrower windows fill and crop.
                isWide -> {
                    PreviewView.ScaleType.FIT_CENTER
                }

                else -> {
                    PreviewView.ScaleType.FILL_CENTER
                }
            }

        companion object {
            const val EXPANDED_RATIO = 1.47f
            const val MEDIUM_RATIO = 1.24f

            const val SQUARE_MIN_RATIO = 0.85f
        }
    }
