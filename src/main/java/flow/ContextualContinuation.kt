/*
 * Wraps a continuation so that resuming goes straight to the delegate while reporting a different
 * context. It joins the coroutine stack-frame chain through the delegate and adds no trace element
 * of its own.
 */
package flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

internal class ContextualContinuation(
    private val delegate: Continuation<Any?>,
    override val context: CoroutineContext
) : Continuation<Any?>, CoroutineStackFrame {

    override val callerFrame: CoroutineStackFrame?
        get() = delegate as? CoroutineStackFrame

    override fun getStackTraceElement(): StackTraceElement? = null

    override fun resumeWith(result: Result<Any?>) {
        delegate.resumeWith(result)
    }
}
