/*
 * Empty interface that CountdownTimerHolder implements as its timer handle.
 */
package app.idnow.support;

public interface TimerHandle {
}
