package com.bellera.sdk.ui.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/*
 * Holds the SDK's text styles in three size tiers: compact, medium and expanded. Each tier has a
 * headline, a title, two body styles and a label. All the styles share the same arguments except
 * for the size and the weight. A host may replace any of them before the screens compose.
 */
var bellera_theme_type_compact_headlineMedium =
    TextStyle(fontWeight = FontWeight.Bold, fontSize = 24.sp, fontFamily = FontFamily.Default)
/**
 * Each style sets only weight, size and family. Line height, letter spacing and colour stay
 * unspecified, so they come from whatever style they are merged with. These are plain vars, not
 * Compose state, so assigning one does not recompose anything.
 */
var bellera_theme_type_compact_titleSmall =
    TextStyle(fontWeight = FontWeight.Bold, fontSize = 18.sp, fontFamily = FontFamily.Default)
/**
 * Within each tier, bodySmall is smaller than bodyMedium, while labelMedium uses a different
 * weight. In compact, bodySmall is 14sp against 16sp, and labelMedium is 14sp.
 */
var bellera_theme_type_compact_bodySmall =
    TextStyle(fontWeight = FontWeight.Normal, fontSize = 14.sp, fontFamily = FontFamily.Default)
/**
 * In every tier, bodyMedium is 2sp larger than bodySmall: 16/14, 20/18 and 24/22.
 */
var bellera_theme_type_compact_bodyMedium =
    TextStyle(fontWeight = FontWeight.Normal, fontSize = 16.sp, fontFamily = FontFamily.Default)
var bellera_theme_type_compact_labelMedium =
    TextStyle(fontWeight = FontWeight.Medium, fontSize = 14.sp, fontFamily = FontFamily.Default)
/**
 * The medium tier is larger than compact for every style. The headline goes from 24 to 28sp,
 * the title from 18 to 22sp, the body styles from 14/16 to 18/20sp, and the label from 14 to
 * 16sp.
 */
var bellera_theme_type_medium_headlineMedium =
    TextStyle(fontWeight = FontWeight.Bold, fontSize = 28.sp, fontFamily = FontFamily.Default)
/**
 * Titles grow by 4sp and then by 2sp across the tiers (18, 22, 24). Headlines grow by 4sp each
 * time (24, 28, 32).
 */
var bellera_theme_type_medium_titleSmall =
    TextStyle(fontWeight = FontWeight.Bold, fontSize = 22.sp, fontFamily = FontFamily.Default)
var bellera_theme_type_medium_bodySmall =
    TextStyle(fontWeight = FontWeight.Normal, fontSize = 18.sp, fontFamily = FontFamily.Default)
var bellera_theme_type_medium_bodyMedium =
    TextStyle(fontWeight = FontWeight.Normal, fontSize = 20.sp, fontFamily = FontFamily.Default)
/**
 * Labels grow by 2sp per tier: 14, 16 and 18.
 */
var bellera_theme_type_medium_labelMedium =
    TextStyle(fontWeight = FontWeight.Medium, fontSize = 16.sp, fontFamily = FontFamily.Default)
/**
 * The expanded tier is larger again. It uses 32sp for the headline, 24 for the title, 22/24
 * for the body styles and 18 for the label. Its title is the same size as the compact
 * headline.
 */
var bellera_theme_type_expanded_headlineMedium =
    TextStyle(fontWeight = FontWeight.Bold, fontSize = 32.sp, fontFamily = FontFamily.Default)
var bellera_theme_type_expanded_titleSmall =
    TextStyle(fontWeight = FontWeight.Bold, fontSize = 24.sp, fontFamily = FontFamily.Default)
var bellera_theme_type_expanded_bodySmall =
    TextStyle(fontWeight = FontWeight.Normal, fontSize = 22.sp, fontFamily = FontFamily.Default)
var bellera_theme_type_expanded_bodyMedium =
    TextStyle(fontWeight = FontWeight.Normal, fontSize = 24.sp, fontFamily = FontFamily.Default)
/**
 * The label styles use Medium weight in every tier, the headline and title styles Bold, and the
 * body styles Normal.
 */
var bellera_theme_type_expanded_labelMedium =
    TextStyle(fontWeight = FontWeight.Medium, fontSize = 18.sp, fontFamily = FontFamily.Default)
