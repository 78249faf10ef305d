/*
 * Builds a filled primary button styled from IDnowStyle. The constructor reads styled attributes.
 * initView then enables the button, which installs the background tint list, before it sets the
 * text style, background, padding and corner radius. setEnabled swaps the tint list between the
 * pressed/normal colors and a disabled pair, and updates clickability with it.
 */
package de.valvidex.core.presentation.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import app.idnow.support.FontCache;
import app.res.DrawableRes;
import app.res.StyleableIds;

import de.valvidex.core.domain.storage.IDnowStyle;
import de.valvidex.core.util.IDnowCommonUtils;

public class IDnowPrimaryButton extends AppCompatButton {

    public IDnowPrimaryButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.styleableTriple, 0, 0);
        initAttributesArray(ta);
        ta.recycle();

        initView(context);
    }

    /**
     * Pressed comes first, so a pressed, enabled button takes the pressed tint before the normal
     * one.
     */
    private int[][] idnowButtonStates(){
        return new int[][] {
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}
        };
    }

    private int[] idnowDisabledStateColors() {
        return new int[] {
            IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED),
            IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED),
        };
    }

    private int[] idnowStateColors() {
        return new int[] {
                IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_PRESSED),
                IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON),
        };
    }

    private void initAttributesArray(TypedArray ta) {


    }

    @SuppressLint("ResourceType")
    private void initView(final Context context) {

        // Runs first and always passes true, so each instance starts enabled with the primary tint
        // list, whatever state the super constructor set.
        setEnabled(true);
        setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_BUTTON_TEXT));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, IDnowStyle.getTextSize(IDnowStyle.IDnowFontSize.NORMAL));
        setAllCaps(false);

        setTypeface(FontCache.loadTypeface(context, "regular"));

        setBackgroundResource(DrawableRes.buttonBackground);
        // Converts 10 dp and 4 dp to pixels, rounding to nearest. At density 2.625, 10 × 2.625 +
        // 0.5 = 26.75 gives 26 px, and 4 dp gives 11 px.
        setPadding((int) (10 * context.getResources().getDisplayMetrics().density + 0.5f), (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f), (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f), (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f));

        IDnowCommonUtils.updateButtonCornerRadius(context, this);

    }

    @Override
    public void setEnabled(boolean enabled) {
        if(enabled) {
            // The support tint list colors the background per state, so the background drawable
            // itself is left unchanged.
            setSupportBackgroundTintList(new ColorStateList(idnowButtonStates(),idnowStateColors()));
            setClickable(true);
        }else{
            setSupportBackgroundTintList(new ColorStateList(idnowButtonStates(),idnowDisabledStateColors()));
            setClickable(false);
        }

        super.setEnabled(enabled);
        refreshDrawableState();
    }
}
