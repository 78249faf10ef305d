/*
 * Shows a flashlight toggle as a Lottie animation. The on/off state lives in isToggleOn. Turning
 * on hides every layer under "disabledState" with an opacity override of 0, and turning off
 * removes that override. A click flips the state, applies one color filter to all layers, then
 * calls the registered FlashLightOnClick, so that callback must be set before the first click.
 * isEnable records disable() and enable(), so toggling keeps the clickability they set.
 */
package de.valvidex.core.presentation.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.airbnb.lottie.value.LottieValueCallback;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.domain.storage.IDnowTextData;

import com.airbnb.lottie.LottieProperty;

import com.airbnb.lottie.model.KeyPath;

public class IDnowLottieFlashLight extends LottieAnimationView {

    private boolean isToggleOn;
    private FlashLightOnClick flashLightOnClick;
    private boolean isEnable;

    public IDnowLottieFlashLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView();
    }

    private void hideLayer(final String layerName) {
        KeyPath lottieValuePathKeypath = new KeyPath(layerName, "**");
        // Opacity 0 on the layer and everything under it (the "**" part) hides them.
        addValueCallback(lottieValuePathKeypath, LottieProperty.OPACITY,
                new LottieValueCallback<Integer>(0));
    }

    private void initView() {

        // isEnable is still false here, so this clears clickability. setOnClickListener below
        // makes the view clickable again.
        toggleOff();
        isEnable = true;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isOn()) {
                    toggleOff();

                } else {

                    toggleOn();

                }

                updateStateAll(-1);

                flashLightOnClick.onClick();

            }
        });
    }

    private void resetState(final String layerName) {
        KeyPath lottieValuePathKeypath = new KeyPath(layerName, "**");
        // A null callback clears the opacity override that hideLayer set, so the layer's own
        // opacity applies again.
        addValueCallback(lottieValuePathKeypath, LottieProperty.OPACITY,
         (LottieValueCallback<Integer>) null);
    }

    private void updateStateAll(final int color) {
        // A KeyPath of "**" matches every layer, and SRC_ATOP tints each layer's drawn pixels with
        // the given color.
        KeyPath lottieValuePathKeypath = new KeyPath("**");
        addValueCallback(lottieValuePathKeypath, LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback() {
            @Override
            public ColorFilter getValue(LottieFrameInfo frameInfo) {
                return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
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

    public boolean isOn() {
        return isToggleOn;
    }

    public void setFlashLightOnClick(FlashLightOnClick flashLightOnClick) {
        this.flashLightOnClick = flashLightOnClick;
    }

    public void toggleOff() {
        isToggleOn = false;
        resetState("disabledState");
        // Uses isEnable rather than true, so toggling never makes a view clickable again after
        // disable().
        setClickable(isEnable);
        setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.flashlight.off"));
    }

    public void toggleOn() {
        isToggleOn = true;
        hideLayer("disabledState");
        setClickable(isEnable);
        setContentDescription(IDnowTextData.getTextFromKey("idnow.platform.label.flashlight.on"));
    }

    public interface FlashLightOnClick {
        void onClick();
    }

}
