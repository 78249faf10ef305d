/*
 * Receives countdown ticks with the remaining milliseconds, and a completion call, from
 * ListenerCountDownTimer.
 */
package app.idnow.support;

public interface TimerListener {
    void onTick(long millisUntilFinished);
    void onFinish();
}
