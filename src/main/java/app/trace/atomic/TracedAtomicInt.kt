/*
 * Atomic int backed by a volatile field that a shared AtomicIntegerFieldUpdater updates. Sets,
 * increments, decrements and successful CAS calls emit trace events unless the trace is NoopTrace.
 */
package app.trace.atomic

import app.trace.atomic.Trace.NoopTrace
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

public class TracedAtomicInt internal constructor(
    value: Int,
    private val trace: Trace,
) {

    // field name is looked up by the updater below
    @Volatile
    private var b = value

    public var value: Int
        get() = b
        set(value) {
            this.b = value
            if (trace !== NoopTrace) trace.event("set($value)")
        }

    public fun incrementAndGet(): Int {
        // Updater arithmetic wraps, so incrementing Int.MAX_VALUE returns Int.MIN_VALUE; the event
        // then records, for example, "incAndGet():-2147483648".
        val result = updater.incrementAndGet(this)
        if (trace !== NoopTrace) trace.event("incAndGet():$result")
        return result
    }

    public fun decrementAndGet(): Int {
        val result = updater.decrementAndGet(this)
        if (trace !== NoopTrace) trace.event("decAndGet():$result")
        return result
    }

    public fun compareAndSet(expect: Int, update: Int): Boolean {
        val doSet = updater.compareAndSet(
            /* obj = */ this,
            /* expect = */ expect,
            /* update = */ update
        )
        // Only a successful swap is traced; failures return false silently.
        if (doSet) {
            if (trace !== NoopTrace) trace.event("CAS($expect, $update)")
        }
        return doSet
    }

    override fun toString(): String = value.toString()

    private companion object {
        private val updater = AtomicIntegerFieldUpdater.newUpdater(
            /* tclass = */ TracedAtomicInt::class.java,
            /* fieldName = */ "b"
        )
    }
}
