/*
 * Receives trace events, ignoring them by default; NoopTrace is the shared do-nothing instance.
 */
package app.trace.atomic

public abstract class Trace {
    public open fun event(event: Any) {
    }

    public object NoopTrace : Trace()
}
