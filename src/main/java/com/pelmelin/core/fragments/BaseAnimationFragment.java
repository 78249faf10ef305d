/*
 * Base screen that shows an instruction for the current document type, either as a static image or
 * as an animated InstructionView, and then moves on. Subclasses supply an AnimationTopic, which
 * decides the text, image, animated view and the back and next pages. initViews builds the layout;
 * onResume starts the animation, while onPause and onDestroyView stop it. Each finished play
 * raises a counter, and once it reaches the configured replay count the fragment records an
 * auto-succeeded event and goes to the next page; otherwise the animation plays again.
 */
package com.pelmelin.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.h;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.pelmelin.core.R;
import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.configuration.Configuration;
import com.pelmelin.core.interfaces.AnimationTopic;

@Keep
public abstract class BaseAnimationFragment extends BaseFragment implements InstructionView.OnCompletionListener {

    /**
     * Created only when the topic has no image, and cleared in onDestroyView so a rebuilt view
     * gets a fresh one.
     */
    private InstructionView instructionView;

    /**
     * When false, the lifecycle start and stop calls do nothing and only forced calls touch the
     * animation.
     */
    protected boolean autoStartEnabled = true;

    /**
     * Plays finished since the last startAnimation, checked against the configured replay count in
     * onCompletion.
     */
    private int animationReplayCount = 0;

    protected abstract AnimationTopic getAnimationTopic();



    @Override
    public Class<? extends Fragment> getBackFragmentClass() {
        return getAnimationTopic().goBackToPage();
    }

    @Override
    public Bundle getNextFragmentArguments() {
        return getFragmentArguments();
    }

    @Override
    public Class<? extends Fragment> getNextFragmentClass() {
        return getAnimationTopic().goToPage();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return h.a(this);
    }

    @Override
    protected void initViews(View view, int nextTextId) {
        Context context = getContext();
        // Without a context, resource configuration or document type nothing is set up, not even
        // the base views, since every topic lookup needs the document type.
        if (context == null || resourcesConfiguration == null || internalDocumentType == null) {
            return;
        }
        super.initViews(view, nextTextId);
        int textId = getAnimationTopic().getTextId(internalDocumentType);
        TextView tvText = view.findViewById(R.id.tvText);
        if (tvText != null) {
            // A text id of 0 means this document type has no text, so the label is hidden.
            if (textId != 0) {
                tvText.setText(textId);
                tvText.setVisibility(View.VISIBLE);
            } else {
                tvText.setVisibility(View.GONE);
            }
        }
        int imageId = getAnimationTopic().getImageId(internalDocumentType);
        ImageView ivAnimation = view.findViewById(R.id.ivAnimation);
        // A nonzero image id shows a static image and skips the animated view altogether.
        if (imageId != 0) {
            if (ivAnimation != null) {
                ivAnimation.setImageResource(imageId);
                ivAnimation.setVisibility(View.VISIBLE);
            }
        } else {
            if (ivAnimation != null) {
                ivAnimation.setVisibility(View.GONE);
            }
            RelativeLayout layout = view.findViewById(R.id.rlLayout);
            if (layout != null) {
                // Guarded so that a second initViews call does not add a second instruction view
                // to the layout.
                if (instructionView == null) {
                    instructionView = getAnimationTopic().getInstructionView(context);
                    // Fills the space between header and footer, with the readid_margin dimension
                    // added above and below.
                    RelativeLayout.LayoutParams instructionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    instructionParams.addRule(RelativeLayout.BELOW, R.id.header);
                    instructionParams.addRule(RelativeLayout.ABOVE, R.id.footer);
                    int margin = Math.round(getResources().getDimension(R.dimen.readid_margin));
                    instructionParams.setMargins(0, margin, 0, margin);
                    instructionView.setLayoutParams(instructionParams);
                    
                    layout.addView(instructionView);
                }
            }
        }
    }

    @Override
    public void onCompletion(InstructionView instructionView) {
        animationReplayCount++;
        // A replay count of 0 never advances, so the animation loops until it is stopped. With 2
        // replays, the first finish gives a count of 1 and plays again; the second gives 2 and
        // advances.
        if (configuration != null &&
                animationReplayCount >= configuration.getInstructionsReplays() &&
                configuration.getInstructionsReplays() != 0) {
            trackFragmentAutoSucceededEvent();
            nextTo(getNextFragmentClass(), getNextFragmentArguments(), false);
        } else {
            // Restarts the view passed to the callback, whose parameter hides the field of the
            // same name.
            instructionView.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.readid_fragment_animation, container, false);
        initViews(view, R.string.readid_next);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forced so the animation stops even when autostart is off, before the reference is
        // dropped.
        stopAnimation(true);
        instructionView = null;
    }

    @Override
    public void onPause() {
        stopAnimation(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnimation(false);
    }

    protected void startAnimation(boolean force) {
        if (instructionView != null && (autoStartEnabled || force)) {
            // Reset here, so each resume counts replays from zero again.
            animationReplayCount = 0;
            instructionView.setOnCompletionListener(this);
            instructionView.start();
        }
    }

    protected void stopAnimation(boolean force) {
        if (instructionView != null && (autoStartEnabled || force)) {
            // The listener is removed before stopping, so later finishes neither count nor
            // navigate.
            instructionView.setOnCompletionListener(null);
            instructionView.stop();
        }
    }

    protected InstructionView getInstructionView() {
        return instructionView;
    }

}
