/*
 * Makes a Lottie animation act as an image button that tints its "normalState" layers. It uses the
 * pressed color on touch down, no tint on release, and the disabled color after disable(). Touches
 * tint only while isEnable is true. That flag starts false and only enable() sets it, so a new
 * view shows no press feedback until enable() is called.
 */
package de.valvidex.core.presentation.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.domain.storage.IDnowStyle;

import com.airbnb.lottie.LottieProperty;

import com.airbnb.lottie.model.KeyPath;

public class IDnowLottieImageButton extends LottieAnimationView {

    private boolean isEnable;

    public IDnowLottieImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are ignored while disabled, so they cannot replace the disabled tint.
                if(isEnable) {

                    if (event.getAction()
                            == MotionEvent.ACTION_DOWN )
                    {
                        onPress();
                    }
                    else if (event.getAction()
                            == MotionEvent.ACTION_UP) {
                        onRelease();
                    }

                }

                // Returning false leaves the event to the view's normal handling, so click
                // listeners still fire.
                return false;
            }
        });

        // Starts with no tint on the normalState layers.
        onRelease();
    }

    private void onPress() {
        KeyPath lottieValuePathKeypath = new KeyPath("normalState", "**");
        addValueCallback(lottieValuePathKeypath, LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback() {
            @Override
            public ColorFilter getValue(LottieFrameInfo frameInfo) {
                return new PorterDuffColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_PRESSED), PorterDuff.Mode.SRC_ATOP);
            }
        });

    }

    private void onRelease() {

        KeyPath lottieValuePathKeypath = new KeyPath("normalState", "**");
        addValueCallback(lottieValuePathKeypath, LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback() {
            @Override
            public ColorFilter getValue(LottieFrameInfo frameInfo) {
                // A null filter means no tint, so the layers show their own colors.
                return null;
            }
        });
    }

    /**
     * Clears clickability and tints the layers with the disabled color. enable() removes the tint
     * through onRelease.
     */
    public void disable() {
        isEnable = false;
        setClickable(false);

        KeyPath lottieValuePathKeypath = new KeyPath("normalState", "**");
        addValueCallback(lottieValuePathKeypath, LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback() {
            @Override
            public ColorFilter getValue(LottieFrameInfo frameInfo) {
                return new PorterDuffColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED), PorterDuff.Mode.SRC_ATOP);
            }
        });

    }

    public void enable() {
        isEnable = true;
        setClickable(true);

        onRelease();
    }
}
