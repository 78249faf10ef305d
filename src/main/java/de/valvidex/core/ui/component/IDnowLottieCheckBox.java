/*
 * Checkbox drawn as a Lottie animation. A click toggles the state; checking plays the animation
 * once at double speed, and unchecking stops it and rewinds to the first frame. The listener is
 * told about an uncheck immediately, but about a check only when the animation ends.
 */
package de.valvidex.core.ui.component;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.airbnb.lottie.LottieAnimationView;

public class IDnowLottieCheckBox extends LottieAnimationView implements Checkable, Animator.AnimatorListener {

    private OnCheckedChangeListener listener;
    private boolean checked;
    private boolean isFirstLoad = true;

    public IDnowLottieCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLottieCheckBox();

    }

    private void initLottieCheckBox() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
        setRepeatCount(0);
        setSpeed(2f);
        addAnimatorListener(this);

    }


    @Override
    public void onAnimationEnd(Animator animation) {
        // setChecked(false) clears the checked field before cancelling, so an end event raised
        // then does not report a check. Only a playback that finishes while still checked notifies
        // the listener.
        if (listener != null && checked) {
            listener.onCheckedChanged(this, checked);
        }
    }


    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            playAnimation();
        } else {
            cancelAnimation();
            // Rewinding to 0 shows the unchecked frame again.
            setProgress(0);
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }


    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * With no listener, state changes still animate; nothing is reported.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(IDnowLottieCheckBox checkBox, boolean isChecked);
    }
}
