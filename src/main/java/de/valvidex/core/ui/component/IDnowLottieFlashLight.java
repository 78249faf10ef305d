/*
 * Flashlight toggle drawn by Lottie. The on state hides the layers under "disabledState", the off
 * state removes that override, and the content description switches between localized strings. A
 * click flips the state, sets a colour filter on every layer and then notifies the
 * FlashLightOnClick callback. enable and disable control clickability, and each toggle reapplies
 * the stored isEnable so that toggling does not make a disabled view clickable.
 */
package de.valvidex.core.ui.component;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.valvidex.core.util.LocalizedStrings;

/**
 * Flashlight toggle drawn with a Lottie animation
 */
public class IDnowLottieFlashLight extends LottieAnimationView {

    private FlashLightOnClick flashLightOnClick;
    private boolean isEnable;
    private boolean isToggleOn;

    public IDnowLottieFlashLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void hideLayer(String string) {
        // Sets a callback that returns 0 for every key path under the named layer. resetState
        // clears the same property for that layer.
        addValueCallback(new KeyPath(string, "**"), LottieProperty.d, new LottieValueCallback<>(0));
    }

    private void initView() {
        // toggleOff runs while isEnable is still false, so the view is first made non-clickable.
        // setOnClickListener then makes it clickable again.
        toggleOff();
        isEnable = true;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOn()) {
                    toggleOff();
                } else {
                    toggleOn();
                }
                // The filter is set after the toggle and stays on all layers until it is replaced.
                updateStateAll(-1);
                // The callback must be set before the first click; otherwise this line throws a
                // NullPointerException.
                flashLightOnClick.onClick();
            }
        });
    }

    public void disable() {
        isEnable = false;
        setClickable(false);

    }


    public void enable() {
        isEnable = true;
        setClickable(true);
    }

    public void toggleOff() {
        isToggleOn = false;
        resetState("disabledState");
        // Keeps a disabled view non-clickable through toggles.
        setClickable(isEnable);
        setContentDescription(LocalizedStrings.get("idnow.platform.label.flashlight.off"));
    }

    public void toggleOn() {
        isToggleOn = true;
        hideLayer("disabledState");
        setClickable(isEnable);
        setContentDescription(LocalizedStrings.get("idnow.platform.label.flashlight.on"));
    }

    /**
     * Passing a null callback removes the override that hideLayer set, so the layer's own value
     * applies again.
     */
    private void resetState(String stateName) {
        addValueCallback(
                new KeyPath(stateName, "**"),
                LottieProperty.d,
                (LottieValueCallback<Integer>) null
        );
    }


    private void updateStateAll(int color) {
        addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );
    }

    public boolean isOn() {
        return isToggleOn;
    }

    public void setFlashLightOnClick(FlashLightOnClick flashLightOnClick) {
        this.flashLightOnClick = flashLightOnClick;
    }

    public interface FlashLightOnClick {
        void onClick();
    }
}
