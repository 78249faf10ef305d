/*
 * Radio button that tints its button either from an XML buttonTint attribute or from a
 * ColorStateList built from the current material theme colors. The constructor wraps the context
 * with the material theme overlay, applies any explicit buttonTint and reads the
 * useMaterialThemeColors flag. onAttachedToWindow then applies the theme colors only when that
 * flag is set and no tint list exists yet, so an explicit XML tint takes precedence. The
 * theme-based list is built once, lazily, and cached.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * A widget that can be tinted via the material theme or via an XML attribute.
 */
public class MaterialThemeTintWidget extends AppCompatRadioButton {

    /**
     * Default style resource passed to the overlay wrap and to attribute lookup when the theme
     * supplies no style.
     */
    private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;
    /**
     * Rows are enabled or disabled crossed with checked or unchecked, where a negative attribute
     * means that state must be absent. The rows pair by index with colorStates, and ColorStateList
     * picks the first row that matches.
     */
    private static final int[][] stateCombinations = {
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
    };
    private boolean useMaterialTheme;

    /**
     * Cached theme-derived tint, built on first use and reused afterwards, so later theme changes
     * are not picked up by this list.
     */
    private ColorStateList tintColors;

    public MaterialThemeTintWidget(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintColors == null) {
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int[][] stateCombinations = MaterialThemeTintWidget.stateCombinations;
            int[] colorStates = new int[stateCombinations.length];
            // Layering colorControlActivated over colorSurface at alpha 1 yields
            // colorControlActivated itself. It is stored in slot 0, the enabled and checked row,
            // whatever the variable name suggests.
            int disabledCheckedColors =
                    MaterialColors.layer(
                            colorSurface,
                            colorControlActivated,
                            1f);

            colorStates[0] = disabledCheckedColors;
            // Enabled unchecked uses colorOnSurface at 54% over colorSurface. Both disabled rows
            // use 38%, so disabled checked and disabled unchecked buttons look the same.
            colorStates[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colorStates[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colorStates[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

            tintColors = new ColorStateList(stateCombinations, colorStates);
        }
        return tintColors;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Applies the theme tint only when no tint list is present, so a buttonTint from XML or
        // from an earlier call is not overwritten.
        if (useMaterialTheme && CompoundButtonCompat.getButtonTintList(this) == null) {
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
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Clearing to null removes any tint, including one that came from the XML buttonTint.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    public MaterialThemeTintWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        // The overlay must be applied in the super call, so that getContext below returns the
        // themed context used for attribute lookups.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

        Context themedContext = getContext();

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        themedContext, attrs, R.styleable.MaterialRadioButton, defStyleAttr, defStyleRes);

        // An explicit buttonTint is applied right away, and its presence then stops
        // onAttachedToWindow from applying the theme tint.
        if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, a, R.styleable.MaterialRadioButton_buttonTint));
        }

        // Defaults to false, so theme colors apply only when requested in XML or through
        // setUseMaterialThemeColors.
        useMaterialTheme = a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // The TypedArray is recycled after its last read and must not be used after this point.
        a.recycle();
    }
}
