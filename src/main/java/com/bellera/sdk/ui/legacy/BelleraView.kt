package com.bellera.sdk.ui.legacy

import android.content.Context
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.bellera.sdk.ui.domain.BelleraViewModel
import com.bellera.sdk.ui.ui.screens.BelleraScreen

/**
 * Hosts the SDK screen inside a classic Android View hierarchy, for callers that do not use
 * Compose directly.
 */
fun getBelleraView(context: Context, viewModel: BelleraViewModel): View =
    ComposeView(context).apply { applyBelleraView(viewModel) }

/**
 * Each getBelleraView call builds a new ComposeView, so two views show the same view model in two
 * separate compositions.
 */
private fun ComposeView.applyBelleraView(viewModel: BelleraViewModel) {
    // The composition is disposed with the view's lifecycle owner rather than living as long as
    // the view object.
    setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
    setContent { BelleraScreen(viewModel = viewModel) }
}
