/*
 * Filled primary button styled from IDnowStyle: text colour, size, regular font, padding and a
 * background drawable. setEnabled switches the background tint between the pressed and normal
 * colours and the disabled colour, and sets clickability to match. Each setEnabled call builds a
 * new tint list from the current style colours.
 */
package de.valvidex.core.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.e;

import de.valvidex.core.store.FontLoader;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.DrawableIds;
import de.valvidex.render.StyleableIds;

public class IDnowPrimaryButton extends e {
    public IDnowPrimaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are recycled before initView, so nothing read from them survives
        // construction.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.IDNOW_BUTTON, 0, 0);
        initAttributesArray(ta);
        ta.recycle();
        initView(context);
    }

    private void initAttributesArray(TypedArray ta) {
    }

    @SuppressLint("ResourceType")
    private void initView(Context context) {
        // Forces the enabled styling at construction, whatever android:enabled says in the layout.
        setEnabled(true);
        setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, IDnowStyle.getTextSize(IDnowStyle.IDnowFontSize.NORMAL));
        setAllCaps(false);
        setTypeface(FontLoader.load(context, "regular"));
        setBackgroundResource(DrawableIds.buttonBackground);
        // Padding is 10 dp horizontally and 4 dp vertically, converted to pixels.
        setPadding(IDnowCommonUtils.dpToPx(context, 10), IDnowCommonUtils.dpToPx(context, 4), IDnowCommonUtils.dpToPx(context, 10), IDnowCommonUtils.dpToPx(context, 4));
        // Runs after setTypeface, so if the two choose different faces, this call decides the
        // final one.
        IDnowCommonUtils.applyTypeface(context, this);
    }

    private int[] idnowStateColors() {
        return new int[]{IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_PRESSED), IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON)};
    }

    private int[] idnowDisabledStateColors() {
        return new int[]{IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED), IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED)};
    }

    /**
     * Pressed is listed before enabled, and the first matching state set picks the colour.
     */
    private int[][] idnowButtonStates() {
        return new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}
        };
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so that the view's enabled state is updated before the tint.
        // refreshDrawableState then makes the tint follow that state.
        super.setEnabled(enabled);
        if (enabled) {
            IDnowCommonUtils.setBackgroundTint(this, new ColorStateList(idnowButtonStates(), idnowStateColors()));
            setClickable(true);
        } else {
            IDnowCommonUtils.setBackgroundTint(this, new ColorStateList(idnowButtonStates(), idnowDisabledStateColors()));
            setClickable(false);
        }
        refreshDrawableState();
    }
}
