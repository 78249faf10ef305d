package com.pelmelin.core.utils

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches `LifecycleOwner`'s `lifecycleScope` launching the given coroutine [block] in a new coroutine and repeating
 * its execution when [LifecycleOwner]'s [minActiveState][Lifecycle.State] is reached and canceling the [block]
 * if the [LifecycleOwner]'s state falls below [minActiveState][Lifecycle.State].
 *
 * @receiver [LifecycleOwner] used for launching
 * @param minActiveState minimum [Lifecycle.State] when [block] execution should be active or repeat
 * @param block coroutine code which will be launched when [minActiveState][Lifecycle.State] started when is repeated when keeping the same state
 */
@Keep
inline fun LifecycleOwner.launchAndRepeat(
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    noinline block: suspend CoroutineScope.() -> Unit
) {
    // The outer coroutine stays suspended in repeatOnLifecycle until the owner is DESTROYED. Each
    // time the state reaches minActiveState, block starts fresh, and it is cancelled when the
    // state drops below. Passing INITIALIZED makes repeatOnLifecycle throw
    // IllegalArgumentException.
    lifecycleScope.launch {
        repeatOnLifecycle(minActiveState, block)
    }
}

/**
 * Launches `Fragment`'s `viewLifecycleOwner` launching the given coroutine [block] in a new coroutine and repeating
 * its execution when [LifecycleOwner]'s [minActiveState][Lifecycle.State] is reached and canceling the [block]
 * if the [LifecycleOwner]'s state falls below [minActiveState][Lifecycle.State].
 *
 * @receiver [Fragment] whose view lifecycle owner is used for launching
 * @param minActiveState minimum [Lifecycle.State] when [block] execution should be active or repeat
 * @param block coroutine code which will be launched when [minActiveState][Lifecycle.State] started when is repeated when keeping the same state
 */
@Keep
public inline fun Fragment.launchAndRepeatWithViewLifecycle(
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    noinline block: suspend CoroutineScope.() -> Unit
) {
    // Tied to the view lifecycle, so block stops at onDestroyView rather than onDestroy.
    // viewLifecycleOwner throws IllegalStateException when the fragment has no view, so call this
    // only while the view exists.
    viewLifecycleOwner.launchAndRepeat(minActiveState, block)
}
