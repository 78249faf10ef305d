/*
 * Wraps Bellera content in a Material 3 theme whose colors and type scale are chosen at
 * composition time. The dark flag, taken from the system setting unless passed in, selects one of
 * the two top-level palettes. The typography comes from WindowInformation: the window's
 * orientation decides whether its width or its height size class is used, and that class selects
 * one of three Typography sets. The palettes and type sets are read on every composition.
 */
package com.bellera.sdk.ui.internal

import androidx.compose.runtime.Composable
import com.bellera.sdk.ui.ui.theme.*
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass

/**
 * Declared var, so the palette can be reassigned before BelleraTheme composes; the dark palette
 * below works the same way.
 */
var belleraColorScheme =
    lightColorScheme(
        primary = bellera_theme_color_light_primary,
        onPrimary = bellera_theme_color_light_onPrimary,
        primaryContainer = bellera_theme_color_light_primaryContainer,
        onPrimaryContainer = bellera_theme_color_light_onPrimaryContainer,
        secondary = bellera_theme_color_light_secondary,
        background = bellera_theme_color_light_background,
        onBackground = bellera_theme_color_light_onBackground,
        surface = bellera_theme_color_light_surface,
        onSurface = bellera_theme_color_light_onSurface,
        surfaceVariant = bellera_theme_color_light_surfaceVariant,
        onSurfaceVariant = bellera_theme_color_light_onSurfaceVariant,
        scrim = bellera_theme_color_light_scrim,
    )

/**
 * Used when darkTheme is true; color roles not listed here, such as tertiary or error, keep the
 * darkColorScheme defaults, and likewise for the light palette.
 */
var darkBelleraColorScheme =
    darkColorScheme(
        primary = bellera_theme_color_dark_primary,
        onPrimary = bellera_theme_color_dark_onPrimary,
        primaryContainer = bellera_theme_color_dark_primaryContainer,
        onPrimaryContainer = bellera_theme_color_dark_onPrimaryContainer,
        secondary = bellera_theme_color_dark_secondary,
        background = bellera_theme_color_dark_background,
        onBackground = bellera_theme_color_dark_onBackground,
        surface = bellera_theme_color_dark_surface,
        onSurface = bellera_theme_color_dark_onSurface,
        surfaceVariant = bellera_theme_color_dark_surfaceVariant,
        onSurfaceVariant = bellera_theme_color_dark_onSurfaceVariant,
        scrim = bellera_theme_color_dark_scrim,
    )

/**
 * Only five text styles are set, so every other style keeps the Material 3 Typography default and
 * is identical across the compact, medium and expanded sets.
 */
val compactTypography =
    Typography(
        headlineMedium = bellera_theme_type_compact_headlineMedium,
        titleSmall = bellera_theme_type_compact_titleSmall,
        bodyMedium = bellera_theme_type_compact_bodyMedium,
        bodySmall = bellera_theme_type_compact_bodySmall,
        labelMedium = bellera_theme_type_compact_labelMedium,
    )

/**
 * Selected when the chosen size class is Medium on either axis.
 */
val mediumTypography =
    Typography(
        headlineMedium = bellera_theme_type_medium_headlineMedium,
        titleSmall = bellera_theme_type_medium_titleSmall,
        bodyMedium = bellera_theme_type_medium_bodyMedium,
        bodySmall = bellera_theme_type_medium_bodySmall,
        labelMedium = bellera_theme_type_medium_labelMedium,
    )

/**
 * Serves as the fallback for Expanded and for any other class value.
 */
val expandedTypography =
    Typography(
        headlineMedium = bellera_theme_type_expanded_headlineMedium,
        titleSmall = bellera_theme_type_expanded_titleSmall,
        bodyMedium = bellera_theme_type_expanded_bodyMedium,
        bodySmall = bellera_theme_type_expanded_bodySmall,
        labelMedium = bellera_theme_type_expanded_labelMedium,
    )

@Composable
public fun BelleraTheme(
    windowInformation: WindowInformation,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // The palettes are plain vars rather than Compose state, so reassigning one does not recompose
    // this function; the new value only shows on the next composition.
    val colorScheme =
        if (darkTheme) {
            darkBelleraColorScheme
        } else {
            belleraColorScheme
        }

    val windowSizeClass = windowInformation.windowSizeClass

    // Portrait windows are classified by their width, all others by their height
    val sizeClass: Any =
        if (windowInformation.windowSize.width < windowInformation.windowSize.height) {
            // For a 400 by 800 dp window the width is less than the height, so the width class
            // decides.
            windowSizeClass.widthSizeClass
        } else {
            // Equal sides, as in an 800 by 800 dp window, count as not portrait and also land
            // here.
            windowSizeClass.heightSizeClass
        }

    // sizeClass is typed Any so it can be compared with both WindowWidthSizeClass and
    // WindowHeightSizeClass values in one when.
    val belleraTypography =
        when {
            // Each class is checked against both the width and height variants because sizeClass
            // may come from either, depending on orientation.
            sizeClass == WindowWidthSizeClass.Compact || sizeClass == WindowHeightSizeClass.Compact -> {
                compactTypography
            }

            sizeClass == WindowWidthSizeClass.Medium || sizeClass == WindowHeightSizeClass.Medium -> {
                mediumTypography
            }

            else -> {
                expandedTypography
            }
        }

    // Content always receives one of the two Bellera palettes, never a dynamic or default scheme.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = belleraTypography,
        content = content,
    )
}
