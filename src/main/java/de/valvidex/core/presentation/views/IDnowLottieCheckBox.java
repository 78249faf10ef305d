/*
 * Makes a Lottie animation act as a checkbox. A click flips the checked state. Checking plays the
 * animation once at double speed, and unchecking stops it and rewinds to the first frame. The
 * listener hears of a check only when the animation ends, but hears of an uncheck at once.
 */
package de.valvidex.core.presentation.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.airbnb.lottie.LottieAnimationView;

public class IDnowLottieCheckBox extends LottieAnimationView implements Checkable, Animator.AnimatorListener {

    private boolean checked;
    private OnCheckedChangeListener listener;

    private boolean isFirstLoad = true;

    public IDnowLottieCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLottieCheckBox();
    }

    private void initLottieCheckBox() {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        setRepeatCount(0);
        setSpeed(2.0f);

        addAnimatorListener(this);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    /**
     * The checked test keeps an end callback from reporting true after setChecked(false) has
     * already run.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (listener!=null && checked) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void setChecked(boolean checked) {
        // Set before cancelAnimation, so any end callback that the cancel raises already sees
        // false.
        this.checked = checked;

        if (checked) {
            playAnimation();
        } else {
            cancelAnimation();
            // Progress 0 shows the first frame, which is the unchecked look.
            setProgress(0.0f);

            if (listener!=null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public interface OnCheckedChangeListener{
        public void onCheckedChanged(IDnowLottieCheckBox lottieCheckBox, boolean isChecked);
    }

}
