/*
 * Atomic boolean kept as a volatile 0/1 int so AtomicIntegerFieldUpdater can compare-and-set it.
 * Plain sets and successful CAS calls are reported to the trace unless it is NoopTrace.
 */
package app.trace.atomic

import app.trace.atomic.Trace.NoopTrace
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

public class TracedAtomicBoolean internal constructor(
    value: Boolean,
    private val trace: Trace,
) {

    // field name is looked up by the updater below
    @Volatile
    private var b = if (value) 1 else 0

    public var value: Boolean
        get() = (this.b != 0)
        set(value) {
            this.b = if (value) 1 else 0
            // The identity check skips building the event string when tracing is off.
            if (trace !== NoopTrace) {
                trace.event("set($value)")
            }
        }

    public fun compareAndSet(expect: Boolean, update: Boolean): Boolean {
        val doSet = updater.compareAndSet(
            /* obj = */ this,
            /* expect = */ if (expect) 1 else 0,
            /* update = */ if (update) 1 else 0
        )
        // A failed CAS emits no event. Example: compareAndSet(false, true) while true compares 0
        // with 1, fails, and returns false.
        if (doSet) {
            if (trace !== NoopTrace) trace.event("CAS($expect, $update)")
        }
        return doSet
    }

    override fun toString(): String = value.toString()

    private companion object {
        private val updater = AtomicIntegerFieldUpdater.newUpdater(
            /* tclass = */ TracedAtomicBoolean::class.java,
            /* fieldName = */ "b"
        )
    }
}
