package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import com.pelmelin.core.R;

/**
 * Show an ID card using flipping animation.
 *
 */
@Keep
public class AnimatableIdCard extends AnimatableCard {

    /**
     * Create a new AnimatableIdCard object.
     *
     * @param context Context of the app
     */
    public AnimatableIdCard(Context context) {
        super(context);
    }

    /**
     * Initialize this view.
     *
     * @param context Context of the app
     */
    @Override
    protected void init(Context context) {
        // The parent setup runs first; the front and back images are chosen here, before the view
        // is drawn.
        super.init(context);

        // SVG images of the front and back side
        setInitialFrontImageResource(R.drawable.readid_svg_id_card_front);
        // Both sides are set here, so no other code is needed to pick the images for this card
        // type.
        setInitialBackImageResource(R.drawable.readid_svg_id_card_back);
    }

    public AnimatableIdCard(Context context, AttributeSet set) {
        super(context, set);
    }

    public AnimatableIdCard(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }
}
