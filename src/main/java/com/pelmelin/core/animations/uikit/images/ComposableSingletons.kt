package com.pelmelin.core.animations.uikit.images

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * Holds shared empty content lambdas as single instances, so callers pass the same object each
 * time instead of building a new lambda.
 */
object ComposableSingletons {

    object PhoneKt {
        // Empty content lambda handed to Phone
        val phoneContent: @Composable BoxScope.() -> Unit = {}
    }

    object PassportKt {
        // Empty content lambda handed to BasicPassportPage
        val basicPassportPageContent: @Composable BoxScope.() -> Unit = {}
    }
}
