/*
 * Binds the instruction carousel's progress indicator row and ViewPager2 inside a parent the
 * layout is inflated straight into. inflate rejects a null parent, inflates with that parent as
 * root so the views attach, and binds the parent, which therefore also becomes getRoot. bind
 * checks llCarouselProgress and then vpCarousel, and throws naming whichever is missing first.
 */
package com.pelmelin.nfc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.pelmelin.nfc.R;

public final class ViewInstructionCarouselBinding {
    public final ViewPager2 carouselPager;
    public final LinearLayout llCarouselProgress;
    private final View rootView;

    private ViewInstructionCarouselBinding(View rootView, LinearLayout progressLayout, ViewPager2 carouselPager) {
        this.rootView = rootView;
        this.llCarouselProgress = progressLayout;
        this.carouselPager = carouselPager;
    }

    public static ViewInstructionCarouselBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.readid_view_instruction_carousel, parent);
        return bind(parent);
    }

    public View getRoot() {
        return this.rootView;
    }

    public static ViewInstructionCarouselBinding bind(View rootView) {
        // Unlike the legacy carousel binding, no navigation buttons or RelativeLayout are required
        // here.
        int id = R.id.llCarouselProgress;
        LinearLayout progressLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (progressLayout != null) {
            id = R.id.vpCarousel;
            ViewPager2 carouselPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (carouselPager != null) {
                return new ViewInstructionCarouselBinding(rootView, progressLayout, carouselPager);
            }
        }
        // The ID last assigned is the lookup that failed, so the message names either
        // llCarouselProgress or vpCarousel.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
