/*
 * Runs a scoped coroutine that passes its outcome to a wrapped continuation, after converting the
 * final state with CompletionUtils.recoverResult.
 */
package app.coroutine

import app.completion.CompletionUtils
import app.intrinsics.ContinuationUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.AbstractCoroutine

open class ContinuationCoroutine(context: CoroutineContext, @JvmField val continuation: Continuation<Any?>) :
  AbstractCoroutine<Any?>(context, true, true), CoroutineStackFrame {

  /**
   * On completion the continuation is intercepted and then resumed through CoroutineResumer.
   * afterResume instead calls resumeWith on it directly.
   */
  override fun afterCompletion(state: Any?) {
    CoroutineResumer.resume(ContinuationUtils.intercept(continuation), CompletionUtils.recoverResult(state, continuation))
  }

  override fun afterResume(state: Any?) {
    continuation.resumeWith(CompletionUtils.recoverResult(state, continuation))
  }

  /**
   * Stack traces continue into the wrapped continuation when it is itself a frame.
   */
  final override val callerFrame: CoroutineStackFrame?
    get() = continuation as? CoroutineStackFrame

  final override fun getStackTraceElement(): StackTraceElement? = null

  final override val isScopedCoroutine: Boolean
    get() = true
}
