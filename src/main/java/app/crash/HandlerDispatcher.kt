package app.crash

import dispatch.DispatcherBase
import kotlinx.coroutines.k_2

/**
 * Sealed: every subclass must be declared in this package and module.
 */
sealed class HandlerDispatcher : DispatcherBase(), k_2 {
    abstract fun immediate(): HandlerDispatcher
}
