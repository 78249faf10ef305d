/*
 * Public factories for the traced atomics, whose constructors are internal. The trace defaults to
 * NoopTrace, and @JvmOverloads gives Java callers a one-argument overload.
 */
package app.trace.atomic

import app.trace.atomic.Trace.NoopTrace

@JvmOverloads
public fun newTracedBoolean(
    value: Boolean,
    trace: Trace = NoopTrace,
): TracedAtomicBoolean = TracedAtomicBoolean(
    /* value = */ value,
    /* trace = */ trace
)

@JvmOverloads
public fun newTracedInt(
    value: Int,
    trace: Trace = NoopTrace,
): TracedAtomicInt = TracedAtomicInt(
    /* value = */ value,
    /* trace = */ trace
)

@JvmOverloads
public fun newTracedLong(
    value: Long,
    trace: Trace = NoopTrace,
): TracedAtomicLong = TracedAtomicLong(
    /* value = */ value,
    /* trace = */ trace
)

/**
 * Returns a star-projected TracedAtomicRef, so callers see the value only as Any?.
 */
@JvmOverloads
public fun newTracedRef(
    value: Any?,
    trace: Trace = NoopTrace,
): TracedAtomicRef<*> = TracedAtomicRef<Any>(
    /* value = */ value,
    /* trace = */ trace
)
