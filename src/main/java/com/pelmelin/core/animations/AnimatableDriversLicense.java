package com.pelmelin.core.animations;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import com.pelmelin.core.R;

/**
 * Show a driver's license using flipping animation.
 *
 */
@Keep
public class AnimatableDriversLicense extends AnimatableCard {

    /**
     * Create a new AnimatableDriversLicense object.
     *
     * @param context Context of the app
     */
    public AnimatableDriversLicense(Context context) {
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
        setInitialFrontImageResource(R.drawable.readid_svg_drivers_license_front);
        // Both sides are set here, so no other code is needed to pick the images for this card
        // type.
        setInitialBackImageResource(R.drawable.readid_svg_drivers_license_back);
    }

    public AnimatableDriversLicense(Context context, AttributeSet set) {
        super(context, set);
    }

    public AnimatableDriversLicense(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }
}
