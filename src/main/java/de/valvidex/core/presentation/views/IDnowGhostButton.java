/*
 * Builds an outlined button whose colors come from IDnowStyle and whose corner radius comes from
 * the customer config. The constructor reads styled attributes, then initView sets the text style,
 * loads the background state list and keeps its first two GradientDrawable children in fields.
 * setEnabled then recolors those children's strokes and the text color state list. It needs the
 * fields, so it only makes the plain super call until initView has assigned them.
 */
package de.valvidex.core.presentation.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import app.idnow.support.FontCache;
import app.res.DrawableRes;
import app.res.StyleableIds;

import de.valvidex.core.domain.storage.IDnowCustomerConfig;
import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.util.IDnowCommonUtils;

public class IDnowGhostButton extends AppCompatButton {

    private Context mContext;
    private GradientDrawable gradientDrawableUnPress;
    /**
     * Index 1 of the background state list. Only the enabled branch of setEnabled changes its
     * stroke.
     */
    private GradientDrawable gradientDrawablePress;

    public IDnowGhostButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.styleableTriple, 0, 0);
        initAttributesArray(ta);
        ta.recycle();

        mContext = context;

        initView();
    }

    /**
     * State specs for the text ColorStateList. Pressed comes first, so a pressed, enabled button
     * matches it before the plain enabled spec.
     */
    private int[][] idnowButtonStates(){
        return new int[][] {
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}
        };
    }

    /**
     * Both entries use the disabled color, so the pressed and enabled specs look the same once
     * disabled.
     */
    private int[] idnowDisabledStateTextColors() {
        return new int[] {
                IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED),
                IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED),
        };
    }

    private int[] idnowStateTextColors() {
        return new int[] {
                IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_DARK),
                IDnowStyle.getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON_OUTLINE),
        };
    }

    private void initAttributesArray(TypedArray ta) {


    }

    @SuppressLint("ResourceType")
    private void initView() {

        // The state list that setEnabled installs at the end of initView replaces this single
        // color.
        setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON_TEXT));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, IDnowStyle.getTextSize(IDnowStyle.IDnowFontSize.NORMAL));
        setTypeface(FontCache.loadTypeface(mContext, "regular"));
        setAllCaps(false);

        setBackgroundResource(DrawableRes.buttonBackground);
        setPadding(IDnowCommonUtils.dpToPx(mContext, 10), IDnowCommonUtils.dpToPx(mContext, 4), IDnowCommonUtils.dpToPx(mContext, 10), IDnowCommonUtils.dpToPx(mContext, 4));

        // The casts need DrawableRes.buttonBackground to be a state list whose first two children
        // are GradientDrawables, or a ClassCastException is thrown here.
        StateListDrawable stateListDrawable = (StateListDrawable) getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();

        gradientDrawableUnPress = (GradientDrawable) children[0];
        gradientDrawablePress = (GradientDrawable) children[1];

        // Both children get the same radius, converted from dp, so the shape does not change on
        // press.
        if (gradientDrawablePress != null && gradientDrawableUnPress != null) {
            gradientDrawablePress.setCornerRadius(IDnowCommonUtils.dpToPx(mContext, IDnowCustomerConfig.getInstance().getBorderButtonRadius()));
            gradientDrawableUnPress.setCornerRadius(IDnowCommonUtils.dpToPx(mContext, IDnowCustomerConfig.getInstance().getBorderButtonRadius()));
        }

        // This must run after both gradient fields are assigned, because setEnabled dereferences
        // them. It keeps the state the super constructor took from android:enabled.
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The super constructor calls this for android:enabled before initView has the gradients.
        if (gradientDrawableUnPress == null) {
            super.setEnabled(enabled);
            return;
        }
        // Stroke width 3 is in pixels. The unpressed child takes the outline color and the pressed
        // child the dark primary color.
        if(enabled) {
            gradientDrawableUnPress.setStroke(3, IDnowStyle.getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON_OUTLINE));
            gradientDrawablePress.setStroke(3, IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_DARK));

            setTextColor(new ColorStateList(idnowButtonStates(),idnowStateTextColors()));
            setClickable(true);
        }else{
            // Only the unpressed stroke turns to the disabled color, and clearing clickable stops
            // clicks while disabled.
            gradientDrawableUnPress.setStroke(3, IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED));

            setTextColor(new ColorStateList(idnowButtonStates(), idnowDisabledStateTextColors()));
            setClickable(false);
        }

        super.setEnabled(enabled);
        // Makes the drawables and text pick the colors for the current state right away.
        refreshDrawableState();
    }

}
