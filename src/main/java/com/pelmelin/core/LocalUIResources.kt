package com.pelmelin.core

import androidx.compose.runtime.staticCompositionLocalOf
import com.pelmelin.core.configuration.UIResources

/**
 * The UI resources for the reader's composables; without a provider, those of the running flow.
 */
val LocalUIResources = staticCompositionLocalOf { ReadIDData.getFlow()?.uiResources ?: UIResources() }
