package flow

import coroutine.ThreadContext
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

// Forwards each value to the wrapped collector inside the given context, without dispatching.
internal class ContextPreservingCollector(
    private val collector: FlowCollector<Any?>,
    private val context: CoroutineContext
) : FlowCollector<Any?> {

    /**
     * Computed once per collector so that no emit has to look up the thread-context elements
     * again.
     */
    private val contextState = ThreadContext.threadContextElements(context)
    /**
     * Created once rather than on each emit, so emitting allocates no new lambda.
     */
    private val collectBlock: suspend (Any?) -> Unit = { value ->
        collector.emit(value)
    }

    override suspend fun emit(value: Any?) {
        withContextUndispatched(context, value, contextState, collectBlock)
    }
}
