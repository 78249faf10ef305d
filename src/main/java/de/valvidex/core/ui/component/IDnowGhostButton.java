/*
 * Outlined button that styles itself from IDnowStyle and ConfigManager: text colour, size, regular
 * font and padding, then a background drawable whose first two children are taken as the unpressed
 * and pressed gradients. Both gradients get the configured corner radius. setEnabled redraws their
 * strokes and the state-based text colours for enabled or disabled. Before the gradients exist,
 * setEnabled only forwards to super, which covers the call made during the super constructor.
 */
package de.valvidex.core.ui.component;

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

import androidx.appcompat.widget.e;

import de.valvidex.core.store.FontLoader;
import de.valvidex.core.ui.IDnowStyle;
import de.valvidex.core.util.ConfigManager;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.DrawableIds;
import de.valvidex.render.StyleableIds;

public class IDnowGhostButton extends e {
    private Context mContext;
    private GradientDrawable gradientDrawableUnPress;
    private GradientDrawable gradientDrawablePress;

    public IDnowGhostButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are recycled right after initAttributesArray, so that method must not
        // keep the TypedArray.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.IDNOW_BUTTON, 0, 0);
        initAttributesArray(ta);
        ta.recycle();
        // mContext must be set before initView, which needs it for the font and the dp
        // conversions.
        mContext = context;
        initView();
    }

    private void initAttributesArray(TypedArray ta) {
    }

    @SuppressLint("ResourceType")
    private void initView() {
        setTextColor(IDnowStyle.getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON_TEXT));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, IDnowStyle.getTextSize(IDnowStyle.IDnowFontSize.NORMAL));
        setTypeface(FontLoader.load(mContext, "regular"));
        setAllCaps(false);
        setBackgroundResource(DrawableIds.buttonBackground);
        // Padding is 10 dp horizontally and 4 dp vertically, converted to pixels for the device.
        setPadding(IDnowCommonUtils.dpToPx(mContext, 10), IDnowCommonUtils.dpToPx(mContext, 4), IDnowCommonUtils.dpToPx(mContext, 10), IDnowCommonUtils.dpToPx(mContext, 4));
        // The background set just above must be a StateListDrawable with at least two
        // GradientDrawable children, unpressed first and pressed second. Otherwise the casts or
        // the array indexing throw.
        StateListDrawable stateListDrawable = (StateListDrawable) getBackground();
        DrawableContainer.DrawableContainerState dc = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        Drawable drawable[] = dc.getChildren();
        gradientDrawableUnPress = (GradientDrawable) drawable[0];
        gradientDrawablePress = (GradientDrawable) drawable[1];
        if (gradientDrawablePress != null && gradientDrawableUnPress != null) {
            // The radius from config is in dp and is converted through dpToPx before being applied
            // to both states.
            gradientDrawablePress.setCornerRadius(IDnowCommonUtils.dpToPx(mContext, ConfigManager.getInstance().getCornerRadius()));
            gradientDrawableUnPress.setCornerRadius(IDnowCommonUtils.dpToPx(mContext, ConfigManager.getInstance().getCornerRadius()));
        }
        // setEnabled styles only after both gradients are assigned, because it uses them; the
        // state the super constructor took from android:enabled is kept and styled here.
        setEnabled(isEnabled());
    }

    private int[] idnowStateTextColors() {
        return new int[]{IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_DARK), IDnowStyle.getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON_OUTLINE)};
    }

    private int[] idnowDisabledStateTextColors() {
        return new int[]{IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED), IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED)};
    }

    /**
     * State sets are paired by index with the colour arrays. The first matching set wins, so
     * pressed is checked before enabled.
     */
    private int[][] idnowButtonStates() {
        return new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}
        };
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The super constructor calls this for android:enabled before initView has the gradients.
        if (gradientDrawableUnPress == null) {
            super.setEnabled(enabled);
            return;
        }
        // Enabled: the unpressed outline uses the secondary outline colour and the pressed outline
        // uses primary dark, each 3 px wide. Text is primary dark while pressed and the outline
        // colour otherwise.
        if (enabled) {
            gradientDrawableUnPress.setStroke(3, IDnowStyle.getColor(IDnowStyle.IDnowColor.SECONDARY_BUTTON_OUTLINE));
            gradientDrawablePress.setStroke(3, IDnowStyle.getColor(IDnowStyle.IDnowColor.PRIMARY_DARK));
            setTextColor(new ColorStateList(idnowButtonStates(), idnowStateTextColors()));
            setClickable(true);
        } else {
            // Disabled restrokes only the unpressed gradient; the pressed gradient keeps its last
            // stroke.
            gradientDrawableUnPress.setStroke(3, IDnowStyle.getColor(IDnowStyle.IDnowColor.BUTTON_DISABLED));
            setTextColor(new ColorStateList(idnowButtonStates(), idnowDisabledStateTextColors()));
            setClickable(false);
        }
        // super runs after the restyling, and refreshDrawableState then applies the new strokes
        // and colours to the current state.
        super.setEnabled(enabled);
        refreshDrawableState();
    }
}
