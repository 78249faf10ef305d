/*
 * Wraps a ListenerCountDownTimer, built from int durations in milliseconds, behind the TimerHandle
 * interface; the timer is exposed through a public field and is not started here.
 */
package app.idnow.support;

public final class CountdownTimerHolder implements  TimerHandle {
    public final ListenerCountDownTimer timer;

    public CountdownTimerHolder(int millisInFuture, int countDownInterval,
                                TimerListener listener) {
        this.timer = new ListenerCountDownTimer(millisInFuture, countDownInterval, listener);
    }
}
