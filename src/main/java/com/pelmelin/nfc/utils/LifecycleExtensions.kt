/*
 * Launches a block in lifecycleScope and uses repeatOnLifecycle to restart it each time the owner
 * reaches minActiveState, by default STARTED, cancelling it whenever the owner drops below that
 * state.
 */
package com.pelmelin.nfc.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun LifecycleOwner.launchAndRepeat(
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit
) {
    lifecycleScope.launch {
        repeatOnLifecycle(minActiveState, block)
    }
}

fun Fragment.launchAndRepeatWithViewLifecycle(
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit
) {
    // Uses the fragment's view lifecycle, so the block stops with the view; viewLifecycleOwner is
    // only available while the fragment has a view.
    viewLifecycleOwner.launchAndRepeat(minActiveState, block)
}
