package app.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.r;
import androidx.core.widget.d_2;

import hc.j_2;
import hc.k_2;

import wc.c_2;

/**
 * A widget that can be tinted via the material theme or via an XML attribute.
 */
public class MaterialThemeTintWidget extends r {

    private static final int defStyleRes = j_2.r;
    /**
     * Tint states are matched in order and the first matching row wins, so colorStates must keep
     * the same index order: enabled+checked, enabled+unchecked, disabled+checked,
     * disabled+unchecked.
     */
    private static final int[][] stateCombinations = {
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
    };
    private boolean useMaterialTheme;

    private ColorStateList tintColors;

    public MaterialThemeTintWidget(Context context, AttributeSet attrs) {
        this(context, attrs, hc.a_2.M);
    }

    /**
     * Builds the tint list once and caches it, so theme colors read at the first call stay in use
     * for the life of the widget.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintColors == null) {
            int colorControlActivated = pc.a_2.d(this, hc.a_2.h);
            int colorOnSurface = pc.a_2.d(this, hc.a_2.k);
            int colorSurface = pc.a_2.d(this, hc.a_2.n);
            int[][] stateCombinations = MaterialThemeTintWidget.stateCombinations;
            int[] colorStates = new int[stateCombinations.length];
            // With a ratio of 1f the blend yields colorControlActivated itself, so index 0
            // (enabled and checked) gets the full accent color.
            int disabledCheckedColors =
                    pc.a_2.j(
                            colorSurface,
                            colorControlActivated,
                            1f);

            colorStates[0] = disabledCheckedColors;
            // Enabled and unchecked uses colorOnSurface blended over colorSurface at 0.54; both
            // disabled rows use 0.38.
            colorStates[1] = pc.a_2.j(colorSurface, colorOnSurface, 0.54f);
            colorStates[2] = pc.a_2.j(colorSurface, colorOnSurface, 0.38f);
            colorStates[3] = pc.a_2.j(colorSurface, colorOnSurface, 0.38f);

            tintColors = new ColorStateList(stateCombinations, colorStates);
        }
        return tintColors;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reapplies the theme tint only when no tint list is set, so a tint from the XML attribute
        // or a caller is not overwritten on attach.
        if (useMaterialTheme && d_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Sets whether the widget should be tinted with colors from the material theme.
     *
     * @param useMaterialThemeColors - if true, the tint list built from the material theme colors is applied. If false, the tint list is cleared.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialTheme = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            d_2.d(this, getMaterialThemeColorsTintList());
        } else {
            d_2.d(this, null);
        }
    }

    public MaterialThemeTintWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with the default style before super runs, so getContext() below
        // returns the themed context used for attribute lookup.
        super(cd.a_2.c(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

        Context themedContext = getContext();

        TypedArray a =
                com.google.android.material.internal.k_2.i(
                        themedContext, attrs, hc.k_2.K3, defStyleAttr, defStyleRes);

        // A tint given in XML is applied right away, while the theme flag only records intent; the
        // theme tint is applied on attach if no tint is set by then.
        if (a.hasValue(hc.k_2.L3)) {
            d_2.d(this, c_2.a(themedContext, a, hc.k_2.L3));
        }

        useMaterialTheme = a.getBoolean(k_2.M3, false);
        // The TypedArray is recycled after the last read; reading from it later would be invalid.
        a.recycle();
    }
}
