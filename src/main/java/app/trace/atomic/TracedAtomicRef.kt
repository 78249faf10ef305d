/*
 * Atomic reference whose value is typed Any? whatever T is, updated through a shared
 * AtomicReferenceFieldUpdater. Sets, getAndSet calls and successful CAS calls emit trace events
 * unless the trace is NoopTrace.
 */
package app.trace.atomic

import app.trace.atomic.Trace.NoopTrace
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

public class TracedAtomicRef<T> internal constructor(
    value: Any?,
    private val trace: Trace,
) {

    // field name is looked up by the updater below
    @Volatile
    private var b = value

    public var value: Any?
        get() = b
        set(value) {
            this.b = value
            if (trace !== NoopTrace) trace.event("set($value)")
        }

    public fun getAndSet(value: Any?): Any? {
        // Swaps atomically; the event records both the new and the old value, e.g.
        // "getAndSet(b):a".
        val oldValue = updater.getAndSet(this, value)
        if (trace !== NoopTrace) trace.event("getAndSet($value):$oldValue")
        return oldValue
    }

    public fun compareAndSet(expect: Any?, update: Any?): Boolean {
        // Compares by reference identity, so two equal but distinct strings do not match and the
        // swap fails.
        val doSet = updater.compareAndSet(
            /* obj = */ this,
            /* expect = */ expect,
            /* update = */ update
        )
        if (doSet) {
            if (trace !== NoopTrace) trace.event("CAS($expect, $update)")
        }
        return doSet
    }

    /**
     * A null value prints as "null".
     */
    override fun toString(): String = value.toString()

    private companion object {
        private val updater = AtomicReferenceFieldUpdater.newUpdater<TracedAtomicRef<*>, Any>(
            /* tclass = */ TracedAtomicRef::class.java,
            /* vclass = */ Any::class.java,
            /* fieldName = */ "b"
        )

    }
}
