/*
 * Holds optional overrides for UI colors, a status-bar text flag and a header logo, and resolves
 * each one against bundled resources at read time. Each getter returns the stored override when
 * one is set, or else loads the matching resource from the given Context, so an unset field always
 * falls back to the resource default. Button, icon, tab and carousel getters combine override and
 * default colors into ColorStateLists keyed on pressed, disabled or selected view state. The
 * button background getters feed a fill list and a border list into one rounded GradientDrawable.
 * The logo is held as PNG bytes rather than a Bitmap, so every field is of a serializable type.
 */
package com.pelmelin.core.configuration;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.ColorRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelmelin.core.R;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Keeps code shrinkers from removing or renaming this class, which is reached from outside through
 * its chained setters and getters.
 */
@Keep
public class ResourcesConfiguration implements Serializable {

    /**
     * Upper bound on the encoded PNG byte count, compared inclusively in setHeaderLogo.
     */
    private static final int HEADER_LOGO_MAX_SIZE = 500_000; // 500 KB

    /**
     * Every color field is a nullable color int, where null means the matching R.color resource is
     * used instead; none of them is read until a getter is called with a Context.
     */
    private Integer backgroundColor;
    private Integer carouselProgressColor;
    private Integer carouselProgressDisabledColor;
    private Integer errorColor;
    private Integer h2TextColor;
    private Integer headerColor;
    /**
     * Only ever holds PNG bytes of at most HEADER_LOGO_MAX_SIZE, or null when no accepted logo has
     * been set.
     */
    @Nullable private byte[] headerLogo;
    private Integer iconButtonColor;
    private Integer iconButtonDisabledColor;
    private Integer iconButtonPressedColor;
    private Integer primaryButtonBorderColor;
    private Integer primaryButtonColor;
    private Integer primaryButtonDisabledBorderColor;
    private Integer primaryButtonDisabledColor;
    private Integer primaryButtonDisabledTextColor;
    private Integer primaryButtonPressedBorderColor;
    private Integer primaryButtonPressedColor;
    private Integer primaryButtonPressedTextColor;
    private Integer primaryButtonTextColor;
    private Integer progressBarColor;
    private Integer secondaryButtonBorderColor;
    private Integer secondaryButtonColor;
    private Integer secondaryButtonDisabledBorderColor;
    private Integer secondaryButtonDisabledColor;
    private Integer secondaryButtonDisabledTextColor;
    private Integer secondaryButtonPressedBorderColor;
    private Integer secondaryButtonPressedColor;
    private Integer secondaryButtonPressedTextColor;
    private Integer secondaryButtonTextColor;
    private Integer statusBarColor;
    /**
     * A null value defers to the readid_status_bar_dark_text bool resource rather than meaning
     * false.
     */
    private Boolean statusBarDarkTextEnabled;
    private Integer tabIndicatorColor;
    private Integer tabSelectedTextColor;
    private Integer tabTextColor;
    private Integer textColor;
    private Integer warningColor;

    /**
     * Builds a new rounded rectangle whose fill and stroke each take a ColorStateList, so both
     * change with the view's pressed and enabled state without further code.
     */
    private Drawable getButtonBackground(Context context, ColorStateList backgroundColorStateList, ColorStateList borderColorStateList) {

        final float buttonCornerRadius = context.getResources().getDimension(R.dimen.readid_button_corner_radius);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable reads eight values as x and y radius pairs for the four corners, so
        // repeating one value gives equal rounding on every corner.
        gradientDrawable.setCornerRadii(new float[]{buttonCornerRadius, buttonCornerRadius, buttonCornerRadius, buttonCornerRadius, buttonCornerRadius, buttonCornerRadius, buttonCornerRadius, buttonCornerRadius});
        gradientDrawable.setColor(backgroundColorStateList);

        // setStroke takes whole pixels, so the dimension is rounded; a width of 1.5 px becomes 2.
        int strokeWidth = Math.round(context.getResources().getDimension(R.dimen.readid_button_stroke_width));
        gradientDrawable.setStroke(strokeWidth, borderColorStateList);

        return gradientDrawable;
    }

    /**
     * Resolves each of the three colors on its own, so setting only the pressed override still
     * uses the resource colors for the default and disabled states.
     */
    private ColorStateList getColorStateList(Context context, Integer defaultColor, @ColorRes int defaultColorResourceId, Integer pressedColor, @ColorRes int pressedColorResourceId, Integer disabledColor, @ColorRes int disabledColorResourceId) {
        final int defaultColorInt = (defaultColor == null) ? ContextCompat.getColor(context, defaultColorResourceId) : defaultColor;
        final int pressedColorInt = (pressedColor == null) ? ContextCompat.getColor(context, pressedColorResourceId) : pressedColor;
        final int disabledColorInt = (disabledColor == null) ? ContextCompat.getColor(context, disabledColorResourceId) : disabledColor;
        return getColorStateList(defaultColorInt, pressedColorInt, disabledColorInt);
    }

    /**
     * ColorStateList uses the first spec that matches the view state, so pressed wins over
     * disabled, and the empty spec must come last because it matches every state; a negative
     * attribute matches when that state is absent, so the second spec means not enabled.
     */
    private ColorStateList getColorStateList(int defaultColor, int pressedColor, int disabledColor) {
        return new ColorStateList(
            new int[][] {
                    { android.R.attr.state_pressed },
                    { -android.R.attr.state_enabled },
                    new int[]{}
            },
            new int[]{ pressedColor, disabledColor, defaultColor }
        );
    }

    /**
     * Two-state form of the resolver, with each of the two colors falling back to its own resource
     * independently.
     */
    private ColorStateList getColorStateList(Context context, Integer defaultColor, @ColorRes int defaultColorResourceId, Integer selectedColor, @ColorRes int selectedColorResourceId) {
        final int defaultColorInt = (defaultColor == null) ? ContextCompat.getColor(context, defaultColorResourceId) : defaultColor;
        final int selectedColorInt = (selectedColor == null) ? ContextCompat.getColor(context, selectedColorResourceId) : selectedColor;
        return getColorStateList(defaultColorInt, selectedColorInt);
    }

    /**
     * Selected is checked first; the empty spec catches every other state, including pressed and
     * disabled.
     */
    private ColorStateList getColorStateList(int defaultColor, int selectedColor) {
        return new ColorStateList(
                new int[][] {
                        { android.R.attr.state_selected },
                        new int[]{}
                },
                new int[]{ selectedColor, defaultColor }
        );
    }

    /**
     * The four private state helpers below are used only by the two button background getters, one
     * for the fill and one for the border.
     */
    private ColorStateList getPrimaryButtonBorderState(Context context) {
        return getColorStateList(context, primaryButtonBorderColor, R.color.readid_button_primary_border_color, primaryButtonPressedBorderColor, R.color.readid_button_primary_pressed_border_color, primaryButtonDisabledBorderColor, R.color.readid_button_primary_disabled_border_color);
    }

    private ColorStateList getPrimaryButtonState(Context context) {
        return getColorStateList(context, primaryButtonColor, R.color.readid_button_primary_color, primaryButtonPressedColor, R.color.readid_button_primary_pressed_color, primaryButtonDisabledColor, R.color.readid_button_primary_disabled_color);
    }

    private ColorStateList getSecondaryButtonBorderState(Context context) {
        return getColorStateList(context, secondaryButtonBorderColor, R.color.readid_button_secondary_border_color, secondaryButtonPressedBorderColor, R.color.readid_button_secondary_pressed_border_color, secondaryButtonDisabledBorderColor, R.color.readid_button_secondary_disabled_border_color);
    }

    private ColorStateList getSecondaryButtonState(Context context) {
        return getColorStateList(context, secondaryButtonColor, R.color.readid_button_secondary_color, secondaryButtonPressedColor, R.color.readid_button_secondary_pressed_color, secondaryButtonDisabledColor, R.color.readid_button_secondary_disabled_color);
    }

    /**
     * Single-color getters load the fallback through ContextCompat on each call, so the default
     * follows the resources of whichever Context is passed.
     */
    public int getBackgroundColor(Context context) {
        return (backgroundColor != null) ? backgroundColor : ContextCompat.getColor(context, R.color.readid_background_color);
    }

    /**
     * carouselProgressDisabledColor fills the default slot and carouselProgressColor the selected
     * slot; with nothing set, an unselected item gets readid_carousel_progress_disabled_color and
     * a selected one readid_carousel_progress_color.
     */
    public ColorStateList getCarouselProgressColorState(Context context) {
        return getColorStateList(context, carouselProgressDisabledColor, R.color.readid_carousel_progress_disabled_color, carouselProgressColor, R.color.readid_carousel_progress_color);
    }

    public int getErrorColor(Context context) {
        return (errorColor != null) ? errorColor : ContextCompat.getColor(context, R.color.readid_error_color);
    }

    public int getH2TextColor(Context context) {
        return (h2TextColor != null) ? h2TextColor : ContextCompat.getColor(context, R.color.readid_h2_text_color);
    }

    public int getHeaderColor(Context context) {
        return (headerColor != null) ? headerColor : ContextCompat.getColor(context, R.color.readid_header_color);
    }

    /**
     * Falls back to the bundled drawable both when no logo is stored and when decodeByteArray
     * returns null for bytes it cannot decode; each call decodes a new Bitmap.
     */
    public Bitmap getHeaderLogo(Context context) {
        Bitmap headerLogoBitmap = (headerLogo != null) ? BitmapFactory.decodeByteArray(headerLogo, 0, headerLogo.length) : null;

        return (headerLogoBitmap == null) ? BitmapFactory.decodeResource(context.getResources(), R.drawable.readid_header_logo) : headerLogoBitmap;
    }

    public ColorStateList getIconButtonState(Context context) {
        return getColorStateList(context, iconButtonColor, R.color.readid_button_icon_color, iconButtonPressedColor, R.color.readid_button_icon_pressed_color, iconButtonDisabledColor, R.color.readid_button_icon_disabled_color);
    }

    /**
     * Returns a new drawable on every call, combining the primary fill and border state lists.
     */
    public Drawable getPrimaryButtonBackground(Context context) {
        return getButtonBackground(context, getPrimaryButtonState(context), getPrimaryButtonBorderState(context));
    }

    /**
     * Text colors use the same pressed, disabled and default order as the button fills.
     */
    public ColorStateList getPrimaryButtonTextState(Context context) {
        return getColorStateList(context, primaryButtonTextColor, R.color.readid_button_primary_text_color, primaryButtonPressedTextColor, R.color.readid_button_primary_pressed_text_color, primaryButtonDisabledTextColor, R.color.readid_button_primary_disabled_text_color);
    }

    public int getProgressBarColor(Context context) {
        return (progressBarColor != null) ? progressBarColor : ContextCompat.getColor(context, R.color.readid_progress_bar_color);
    }

    /**
     * Same construction as the primary background, using the secondary fill and border colors.
     */
    public Drawable getSecondaryButtonBackground(Context context) {
        return getButtonBackground(context, getSecondaryButtonState(context), getSecondaryButtonBorderState(context));
    }

    public ColorStateList getSecondaryButtonTextState(Context context) {
        return getColorStateList(context, secondaryButtonTextColor, R.color.readid_button_secondary_text_color, secondaryButtonPressedTextColor, R.color.readid_button_secondary_pressed_text_color, secondaryButtonDisabledTextColor, R.color.readid_button_secondary_disabled_text_color);
    }

    public int getStatusBarColor(Context context) {
        return (statusBarColor != null) ? statusBarColor : ContextCompat.getColor(context, R.color.readid_status_bar_color);
    }

    /**
     * Tabs switch color only on the selected state; pressed or disabled tabs keep the default text
     * color.
     */
    public ColorStateList getTabTextState(Context context) {
        return getColorStateList(context, tabTextColor, R.color.readid_tab_text_color, tabSelectedTextColor, R.color.readid_tab_selected_text_color);
    }

    public int getTabIndicatorColor(Context context) {
        return (tabIndicatorColor != null) ? tabIndicatorColor : ContextCompat.getColor(context, R.color.readid_tab_indicator_color);
    }

    public int getTextColor(Context context) {
        return (textColor != null) ? textColor : ContextCompat.getColor(context, R.color.readid_text_color);
    }

    public int getWarningColor(Context context) {
        return (warningColor != null) ? warningColor : ContextCompat.getColor(context, R.color.readid_warning_color);
    }

    /**
     * Returns the override when set, otherwise the bool resource read from the Context.
     */
    public boolean isStatusBarDarkTextEnabled(Context context) {
        return (statusBarDarkTextEnabled != null) ? statusBarDarkTextEnabled : context.getResources().getBoolean(R.bool.readid_status_bar_dark_text);
    }

    /**
     * Each setter stores the value as given, with null clearing the override so the resource
     * default applies again, and returns this so calls can be chained; values are color ints such
     * as 0xFF2196F3, not R.color resource ids, since getters return them unchanged as colors.
     */
    @NonNull
    public ResourcesConfiguration setBackgroundColor(@Nullable Integer color) {
        this.backgroundColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setCarouselProgressColor(@Nullable Integer color) {
        // Drives only the selected state of getCarouselProgressColorState.
        this.carouselProgressColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setCarouselProgressDisabledColor(@Nullable Integer color) {
        // Drives every non-selected state of getCarouselProgressColorState, not only disabled
        // views.
        this.carouselProgressDisabledColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setErrorColor(@Nullable Integer color) {
        this.errorColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setH2TextColor(@Nullable Integer color) {
        this.h2TextColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setHeaderColor(@Nullable Integer color) {
        this.headerColor = color;

        return this;
    }

    /**
     * Encodes the Bitmap as PNG and stores the bytes only when they fit the size limit; PNG is
     * lossless, so the quality value of 100 is ignored.
     */
    @NonNull
    public ResourcesConfiguration setHeaderLogo(@Nullable Bitmap headerLogo) {
        // A null argument is the only way to clear a stored logo.
        if (headerLogo == null) {
            this.headerLogo = null;
        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            headerLogo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] headerLogoBytes = byteArrayOutputStream.toByteArray();
            // A logo of exactly 500000 bytes is kept; at 600000 bytes the field is left unchanged,
            // so an earlier accepted logo stays, or getHeaderLogo falls back to the bundled
            // drawable if none was stored.
            if (headerLogoBytes.length <= HEADER_LOGO_MAX_SIZE) {
                this.headerLogo = headerLogoBytes;
            }
        }
        return this;
    }

    @NonNull
    public ResourcesConfiguration setIconButtonColor(@Nullable Integer color) {
        this.iconButtonColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setIconButtonDisabledColor(@Nullable Integer color) {
        this.iconButtonDisabledColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setIconButtonPressedColor(@Nullable Integer color) {
        // Because the pressed spec is matched first, this color also applies to a view that is
        // pressed while disabled.
        this.iconButtonPressedColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setPrimaryButtonBorderColor(@Nullable Integer color) {
        this.primaryButtonBorderColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setPrimaryButtonColor(@Nullable Integer color) {
        this.primaryButtonColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setPrimaryButtonDisabledBorderColor(@Nullable Integer color) {
        // Colors the stroke of the primary button whenever its view is not enabled and not
        // pressed.
        this.primaryButtonDisabledBorderColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setPrimaryButtonDisabledColor(@Nullable Integer color) {
        this.primaryButtonDisabledColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setPrimaryButtonDisabledTextColor(@Nullable Integer color) {
        this.primaryButtonDisabledTextColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setPrimaryButtonPressedBorderColor(@Nullable Integer color) {
        // Used for the primary button stroke while pressed; the fill takes
        // primaryButtonPressedColor at the same time.
        this.primaryButtonPressedBorderColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setPrimaryButtonPressedColor(@Nullable Integer color) {
        this.primaryButtonPressedColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setPrimaryButtonPressedTextColor(@Nullable Integer color) {
        this.primaryButtonPressedTextColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setPrimaryButtonTextColor(@Nullable Integer color) {
        this.primaryButtonTextColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setProgressBarColor(@Nullable Integer color) {
        this.progressBarColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setSecondaryButtonBorderColor(@Nullable Integer color) {
        this.secondaryButtonBorderColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setSecondaryButtonColor(@Nullable Integer color) {
        this.secondaryButtonColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setSecondaryButtonDisabledBorderColor(@Nullable Integer color) {
        // Colors the secondary button stroke whenever its view is not enabled and not pressed.
        this.secondaryButtonDisabledBorderColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setSecondaryButtonDisabledColor(@Nullable Integer color) {
        this.secondaryButtonDisabledColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setSecondaryButtonDisabledTextColor(@Nullable Integer color) {
        this.secondaryButtonDisabledTextColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setSecondaryButtonPressedBorderColor(@Nullable Integer color) {
        this.secondaryButtonPressedBorderColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setSecondaryButtonPressedColor(@Nullable Integer color) {
        this.secondaryButtonPressedColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setSecondaryButtonPressedTextColor(@Nullable Integer color) {
        this.secondaryButtonPressedTextColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setSecondaryButtonTextColor(@Nullable Integer color) {
        this.secondaryButtonTextColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setStatusBarColor(@Nullable Integer color) {
        this.statusBarColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setStatusBarDarkTextEnabled(@Nullable Boolean enabled) {
        // Null restores the resource default rather than turning dark text off.
        this.statusBarDarkTextEnabled = enabled;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setTabIndicatorColor(@Nullable Integer color) {
        this.tabIndicatorColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setTabSelectedTextColor(@Nullable Integer color) {
        // Applied only while a tab view is in the selected state.
        this.tabSelectedTextColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setTabTextColor(@Nullable Integer color) {
        // Used for every tab state except selected.
        this.tabTextColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setTextColor(@Nullable Integer color) {
        this.textColor = color;

        return this;
    }

    @NonNull
    public ResourcesConfiguration setWarningColor(@Nullable Integer color) {
        this.warningColor = color;

        return this;
    }

}
