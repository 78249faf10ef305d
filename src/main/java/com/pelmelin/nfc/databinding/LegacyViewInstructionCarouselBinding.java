/*
 * Binds the legacy instruction carousel: back and next buttons, a progress indicator row, a
 * RelativeLayout and a ViewPager2, all found inside a parent the layout is inflated straight into.
 * inflate requires a non-null parent, inflates with it as root so the views attach, and binds the
 * parent itself, so getRoot returns that parent rather than a separate layout root. bind checks
 * each ID in a fixed order and stops at the first absent one.
 */
package com.pelmelin.nfc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.pelmelin.nfc.R;

public final class LegacyViewInstructionCarouselBinding {
    public final ImageButton ibBack;
    public final RelativeLayout carouselLayout;
    public final ViewPager2 carouselPager;
    public final ImageButton ibNext;
    public final LinearLayout llCarouselProgress;
    private final View rootView;

    private LegacyViewInstructionCarouselBinding(View rootView, ImageButton backButton, ImageButton nextButton, LinearLayout progressLayout, RelativeLayout carouselLayout, ViewPager2 carouselPager) {
        this.rootView = rootView;
        this.ibBack = backButton;
        this.ibNext = nextButton;
        this.llCarouselProgress = progressLayout;
        this.carouselLayout = carouselLayout;
        this.carouselPager = carouselPager;
    }

    public static LegacyViewInstructionCarouselBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            // Checked before inflating so a null parent fails naming the parameter instead of
            // deeper in the inflater or bind.
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.readid_legacy_view_instruction_carousel, parent);
        // With a non-null root the inflater attaches and returns parent anyway, so the search for
        // the carousel views starts there.
        return bind(parent);
    }

    public View getRoot() {
        return this.rootView;
    }

    public static LegacyViewInstructionCarouselBinding bind(View rootView) {
        // id is overwritten before each lookup, so at the throw it holds the first missing ID;
        // e.g. with ibBack present but ibNext absent, the message names ibNext.
        int id = R.id.ibBack;
        ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (backButton != null) {
            id = R.id.ibNext;
            ImageButton nextButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (nextButton != null) {
                id = R.id.llCarouselProgress;
                LinearLayout progressLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (progressLayout != null) {
                    id = R.id.rlCarousel;
                    RelativeLayout carouselLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
                    if (carouselLayout != null) {
                        id = R.id.vpCarousel;
                        ViewPager2 carouselPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
                        if (carouselPager != null) {
                            // Reached only when all five views were found.
                            return new LegacyViewInstructionCarouselBinding(rootView, backButton, nextButton, progressLayout, carouselLayout, carouselPager);
                        }
                    }
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
