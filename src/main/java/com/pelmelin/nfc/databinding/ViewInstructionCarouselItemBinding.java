/*
 * Binds one carousel page: a ScrollView root containing a background view, a FrameLayout canvas, a
 * body text and a ReadIDTitleTextView title. inflate always inflates detached with parent used
 * only for layout parameters, optionally attaches, then binds the inflated root. bind looks up the
 * four children in order and throws naming the first missing ID, and stores the root cast to
 * ScrollView under two fields.
 */
package com.pelmelin.nfc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.components.ReadIDTitleTextView;
import com.pelmelin.nfc.R;

public final class ViewInstructionCarouselItemBinding {
    public final View background;
    /**
     * Same object as rootView; no separate body scroll view is looked up.
     */
    public final ScrollView bodyScrollView;
    public final TextView tvBodyText;
    public final FrameLayout carouselInstructionCanvas;
    private final ScrollView rootView;
    public final ReadIDTitleTextView tvTitle;

    private ViewInstructionCarouselItemBinding(ScrollView rootView, View background, FrameLayout canvas, ScrollView bodyScrollView, TextView bodyText, ReadIDTitleTextView titleText) {
        this.rootView = rootView;
        this.background = background;
        this.carouselInstructionCanvas = canvas;
        this.bodyScrollView = bodyScrollView;
        this.tvBodyText = bodyText;
        this.tvTitle = titleText;
    }

    public ScrollView getRootView() {
        return this.rootView;
    }

    public View getRoot() {
        return getRootView();
    }

    public static ViewInstructionCarouselItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets the inflater take parent's layout parameters
        // without adding the view, so addView below is the only attach.
        View root = inflater.inflate(R.layout.readid_view_instruction_carousel_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ViewInstructionCarouselItemBinding bind(View rootView) {
        int id = R.id.background;
        View background = ViewBindings.findChildViewById(rootView, id);
        if (background != null) {
            int i = R.id.carouselInstructionCanvas;
            FrameLayout canvas = (FrameLayout) ViewBindings.findChildViewById(rootView, i);
            if (canvas != null) {
                // The cast runs before the text lookups, so a root that is not a ScrollView throws
                // ClassCastException even when tvBodyText or tvTitle is also missing.
                ScrollView bodyScrollView = (ScrollView) rootView;
                int i2 = R.id.tvBodyText;
                TextView bodyText = (TextView) ViewBindings.findChildViewById(rootView, i2);
                if (bodyText != null) {
                    int i3 = R.id.tvTitle;
                    ReadIDTitleTextView titleText = (ReadIDTitleTextView) ViewBindings.findChildViewById(rootView, i3);
                    if (titleText != null) {
                        return new ViewInstructionCarouselItemBinding((ScrollView) rootView, background, canvas, bodyScrollView, bodyText, titleText);
                    }
                    id = i3;
                } else {
                    // Each else branch sets id to the lookup that failed; e.g. with background and
                    // canvas found but tvBodyText missing, the message names tvBodyText.
                    id = i2;
                }
            } else {
                id = i;
            }
        }
        // Reaching here with id unchanged means background itself was missing.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
