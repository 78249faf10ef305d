package com.bellera.sdk.ui.ui.theme

import androidx.compose.ui.graphics.Color

/*
 * Holds the SDK's color palette. The tone values are fixed once the file loads. Each light or
 * dark role starts as a copy of one tone, and a host can change it at any time by assignment.
 * Colors are values, so a role shares only a value with its tone, not a reference.
 *
 * The tones must stay declared above the roles that read them: they are initialised in
 * declaration order, so a role above its tone would read it before it is set.
 */
val primaryTone = Color(0xFF3D59E8)
val deepPrimaryTone = Color(0xFF0A175C)
val paleSurfaceTone = Color(0xFFFFFBFE)
val secondaryTone = Color(0xFFF6F6F6)
val tertiaryTone = Color(0xFF49454F)
/**
 * The top byte of each literal is alpha. 0xCC is about 80% opacity, so darkSurfaceTone and
 * errorTone are translucent while the other tones are opaque.
 */
val darkSurfaceTone = Color(0xCCFFFFFF)
val lightContainerTone = Color(0xFFEADDFF)
val darkBackgroundTone = Color(0xFF21005D)
val darkContainerTone = Color(0xFF1D1B20)
val darkOutlineTone = Color(0xFF1C1B1F)
/**
 * This carries the same literal as tertiaryTone. The light surface roles and the dark surface
 * roles therefore start out as the same color, although they are kept as separate fields.
 */
val onDarkTone = Color(0xFF49454F)
val onLightTone = Color(0xFFCAC4D0)
/**
 * This is translucent black, so the dark scrim darkens at about 80% opacity, while the light scrim
 * lightens.
 */
val errorTone = Color(0xCC000000)
val neutralTone = Color(0xFF4F378B)
/**
 * This carries the same literal as lightContainerTone, so the light primaryContainer and the
 * dark onPrimaryContainer start out equal.
 */
val neutralVariantTone = Color(0xFFEADDFF)
val warmTone = Color(0xFFE6E0E9)
/**
 * The light role fields start here. A setter overwrites only its own field, so after one
 * setter call, two roles that began with the same tone no longer match. For example, setting
 * the light surface leaves the light surfaceVariant on secondaryTone.
 */
var bellera_theme_color_light_primary = deepPrimaryTone
/**
 * Both onPrimary roles take the value from contrastColor rather than from a tone in this
 * class. They change only through their setters.
 */
var bellera_theme_color_light_onPrimary = Color.White
/**
 * These roles are plain vars, not Compose state. Assigning one does not by itself recompose
 * screens that are already shown.
 */
var bellera_theme_color_light_secondary = primaryTone
var bellera_theme_color_light_primaryContainer = lightContainerTone
var bellera_theme_color_light_onPrimaryContainer = darkBackgroundTone
var bellera_theme_color_light_background = paleSurfaceTone
var bellera_theme_color_light_onBackground = darkContainerTone
var bellera_theme_color_light_surface = secondaryTone
var bellera_theme_color_light_onSurface = tertiaryTone
var bellera_theme_color_light_surfaceVariant = secondaryTone
var bellera_theme_color_light_onSurfaceVariant = tertiaryTone
var bellera_theme_color_light_scrim = darkSurfaceTone
/**
 * The dark role fields start here. The dark primary and dark secondary both begin as
 * primaryTone, the same tone the light secondary uses.
 */
var bellera_theme_color_dark_primary = primaryTone
var bellera_theme_color_dark_onPrimary = Color.White
var bellera_theme_color_dark_secondary = primaryTone
var bellera_theme_color_dark_primaryContainer = neutralTone
var bellera_theme_color_dark_onPrimaryContainer = neutralVariantTone
var bellera_theme_color_dark_background = darkOutlineTone
var bellera_theme_color_dark_onBackground = warmTone
var bellera_theme_color_dark_surface = onDarkTone
var bellera_theme_color_dark_onSurface = onLightTone
var bellera_theme_color_dark_surfaceVariant = onDarkTone
var bellera_theme_color_dark_onSurfaceVariant = onLightTone
/**
 * The dark scrim is the only role that starts from errorTone. The light scrim starts from
 * darkSurfaceTone instead.
 */
var bellera_theme_color_dark_scrim = errorTone
