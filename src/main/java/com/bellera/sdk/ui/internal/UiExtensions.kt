package com.bellera.sdk.ui.internal

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import java.util.Locale

/**
 * Walks down the ContextWrapper chain to find the hosting Activity. Returns null when the chain
 * ends without reaching one.
 */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * Returns a new Context that uses the given BCP 47 tag for both resources and layout direction.
 * For example, "ar" yields right-to-left. The Configuration object of the original Resources is
 * copied, and only the copy is modified.
 */
fun Context.withLocale(languageTag: String): Context {
    val locale = Locale.forLanguageTag(languageTag)
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(locale)
    configuration.setLayoutDirection(locale)
    return createConfigurationContext(configuration)
}

/**
 * Converts using the current LocalDensity, so the result follows the screen's density. For
 * example, 10dp at density 2.0 gives 20px.
 */
@Composable
fun dpToPx(dp: Dp): Float = with(LocalDensity.current) { dp.toPx() }

/** This is the inverse of dpToPx. For example, 30px at density 3.0 gives 10dp. */
@Composable
fun pxToDp(px: Int): Dp = with(LocalDensity.current) { px.toDp() }

@Composable
fun IntSize.toDpSize(): DpSize = with(LocalDensity.current) { DpSize(width.toDp(), height.toDp()) }
