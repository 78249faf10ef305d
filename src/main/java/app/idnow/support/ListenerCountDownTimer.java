/*
 * Adapts Android's CountDownTimer to a TimerListener. It forwards each tick with the remaining
 * milliseconds, and the final finish, unchanged. The listener is called directly in both
 * callbacks, so it must be non-null.
 */
package app.idnow.support;

import android.os.CountDownTimer;

public final class ListenerCountDownTimer extends CountDownTimer {

    public final TimerListener listener;

    public ListenerCountDownTimer(long millisInFuture, long countDownInterval,
                                  TimerListener listener) {
        super(millisInFuture, countDownInterval);

        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        listener.onFinish();
    }
}
