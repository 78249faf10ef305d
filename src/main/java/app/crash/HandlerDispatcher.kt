/*
 * Defines the base type for a main-thread coroutine dispatcher with delay support, whose
 * subclasses must supply an immediate() variant.
 */
package app.crash

import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
sealed class HandlerDispatcher : MainCoroutineDispatcher(), Delay {
    abstract fun immediate(): HandlerDispatcher
}
