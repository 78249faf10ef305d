/*
 * Lottie image button that tints its "normalState" layers with colour filters: the pressed colour
 * while a touch is down, no filter after release, and the disabled colour when disabled. The touch
 * listener returns false, so it only recolours and leaves click handling to the view.
 */
package de.valvidex.core.ui.component;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.valvidex.core.ui.IDnowStyle;

public class IDnowLottieImageButton extends LottieAnimationView {
    /**
     * Starts as false and is not set in initView, so touches do not recolour until enable is
     * called.
     */
    private boolean isEnable;

    public IDnowLottieImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While disabled, touches leave the disabled tint in place.
                if (isEnable) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onPress();
                    } else if(event.getAction() == MotionEvent.ACTION_UP) {
                        onRelease();
                    }

                }
                return false;
            }
        });
        // Starts with no filter on the layers.
        onRelease();
    }

    public void disable() {
        isEnable = false;
        setClickable(false);
        // Replaces any press or release filter with the disabled colour. The view also stops being
        // clickable.
        addValueCallback(new KeyPath("normalState", "**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                return new PorterDuffColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED), PorterDuff.Mode.SRC_ATOP);
            }
        });
    }

    public void enable() {
        isEnable = true;
        setClickable(true);
        // Clears the disabled tint by returning to the released look.
        onRelease();
    }

    private void onPress() {
        addValueCallback(new KeyPath("normalState", "**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                return new PorterDuffColorFilter(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_PRESSED), PorterDuff.Mode.SRC_ATOP);
            }
        });
    }

    private void onRelease() {
        addValueCallback(new KeyPath("normalState", "**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                // Returning null applies no filter, so the layers show their own colours.
                return null;
            }
        });
    }
}
