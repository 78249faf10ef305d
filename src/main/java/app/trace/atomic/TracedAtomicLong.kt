/*
 * Atomic long backed by a volatile field that a shared AtomicLongFieldUpdater updates. Sets,
 * increments and successful CAS calls emit trace events unless the trace is NoopTrace.
 */
package app.trace.atomic

import app.trace.atomic.Trace.NoopTrace
import java.util.concurrent.atomic.AtomicLongFieldUpdater

public class TracedAtomicLong internal constructor(
    value: Long,
    private val trace: Trace,
) {

    // field name is looked up by the updater below
    @Volatile
    private var b = value

    public var value: Long
        get() = b
        set(value) {
            this.b = value
            if (trace !== NoopTrace) trace.event("set($value)")
        }

    public fun incrementAndGet(): Long {
        // Wraps from Long.MAX_VALUE to Long.MIN_VALUE; the traced event carries the new value.
        val result = updater.incrementAndGet(this)
        if (trace !== NoopTrace) trace.event("incAndGet():$result")
        return result
    }

    public fun compareAndSet(expect: Long, update: Long): Boolean {
        val doSet = updater.compareAndSet(
            /* obj = */ this,
            /* expect = */ expect,
            /* update = */ update
        )
        // Failed CAS attempts leave no trace.
        if (doSet) {
            if (trace !== NoopTrace) trace.event("CAS($expect, $update)")
        }
        return doSet
    }

    override fun toString(): String = value.toString()

    private companion object {
        private val updater = AtomicLongFieldUpdater.newUpdater(
            /* tclass = */ TracedAtomicLong::class.java,
            /* fieldName = */ "b"
        )
    }
}
