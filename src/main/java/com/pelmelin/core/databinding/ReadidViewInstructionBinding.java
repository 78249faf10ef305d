/*
 * Binds the instruction screen, whose layout is inflated straight into a caller-supplied parent,
 * so the parent itself serves as the root. inflate adds the layout's views to parent and calls
 * bind(parent). bind finds each child by ID in a fixed order and wraps two of them,
 * animationStartReading and footer, in their own binding classes. It builds the object only when
 * every required view was found; guideHalf alone may be absent and is then stored as null.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.pelmelin.core.R;
import com.pelmelin.core.animations.InstructionViewCanvas;
import com.pelmelin.core.components.ReadIDTitleTextView;

import androidx.viewbinding.ViewBindings;

public final class ReadidViewInstructionBinding {

  /**
   * Holds the parent passed to inflate, or whatever view was given to bind, hence the plain View
   * type.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button animationSkipReading;

  /**
   * The nested binding built from the view with ID animationStartReading, not that view itself.
   */
  @NonNull
  public final ReadidViewStartReadingButtonBinding animationStartReading;

  @NonNull
  public final ConstraintLayout buttons;

  @NonNull
  public final ReadidFooterBinding footer;

  public final Guideline guideHalf;

  @NonNull
  public final TextView help;

  @NonNull
  public final InstructionViewCanvas instructionCanvas;

  @NonNull
  public final View instructionCanvasBackground;

  @NonNull
  public final ImageView ivAnimation;

  @NonNull
  public final Button replay;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvBottomTip;

  @NonNull
  public final TextView tvNfcSecondaryInstructions;

  @NonNull
  public final ReadIDTitleTextView tvTitle;

  @NonNull
  public final TextView tvTopTip;

  @NonNull
  public final VideoView videoView;

  private ReadidViewInstructionBinding(@NonNull final View rootView,
      @NonNull final Button animationSkipReading,
      @NonNull final ReadidViewStartReadingButtonBinding animationStartReading,
      @NonNull final ConstraintLayout buttons, @NonNull final ReadidFooterBinding footer,
      final Guideline guideHalf, @NonNull final TextView help,
      @NonNull final InstructionViewCanvas instructionCanvas,
      @NonNull final View instructionCanvasBackground, @NonNull final ImageView ivAnimation,
      @NonNull final Button replay, @NonNull final ScrollView scrollView,
      @NonNull final TextView tvBottomTip, @NonNull final TextView tvNfcSecondaryInstructions,
      @NonNull final ReadIDTitleTextView tvTitle, @NonNull final TextView tvTopTip,
      @NonNull final VideoView videoView) {
    this.rootView = rootView;
    this.animationSkipReading = animationSkipReading;
    this.animationStartReading = animationStartReading;
    this.buttons = buttons;
    this.footer = footer;
    this.guideHalf = guideHalf;
    this.help = help;
    this.instructionCanvas = instructionCanvas;
    this.instructionCanvasBackground = instructionCanvasBackground;
    this.ivAnimation = ivAnimation;
    this.replay = replay;
    this.scrollView = scrollView;
    this.tvBottomTip = tvBottomTip;
    this.tvNfcSecondaryInstructions = tvNfcSecondaryInstructions;
    this.tvTitle = tvTitle;
    this.tvTopTip = tvTopTip;
    this.videoView = videoView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidViewInstructionBinding inflate(@NonNull final LayoutInflater inflater,
      @NonNull final ViewGroup parent) {
    // Unlike the other inflate methods here, parent is required, because the inflated views are
    // attached to it and it then becomes the root. A null parent is rejected at once with a
    // NullPointerException naming it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to parent, so its return value is not needed; the binding
    // is taken from parent instead.
    inflater.inflate(R.layout.readid_view_instruction, parent);
    return bind(parent);
  }

  @NonNull
  public static ReadidViewInstructionBinding bind(@NonNull final View rootView) {
    // id keeps the view ID being looked up so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id still naming that view. Reaching the return means all
    // fifteen required views were found.
    missingId: {
      id = R.id.animationSkipReading;
      final Button animationSkipReading = (Button) ViewBindings.findChildViewById(rootView, id);
      if (animationSkipReading == null) {
        break missingId;
      }

      id = R.id.animationStartReading;
      final View animationStartReading = ViewBindings.findChildViewById(rootView, id);
      if (animationStartReading == null) {
        break missingId;
      }
      // Runs as soon as the view is found, before the remaining lookups, so whatever this nested
      // bind throws comes ahead of any later missing ID in this layout.
      final ReadidViewStartReadingButtonBinding binding_animationStartReading = ReadidViewStartReadingButtonBinding.bind(animationStartReading);

      id = R.id.buttons;
      final ConstraintLayout buttons = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.footer;
      final View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // The footer is handled the same way: the raw view is wrapped by ReadidFooterBinding.bind
      // and only the wrapper is kept.
      final ReadidFooterBinding binding_footer = ReadidFooterBinding.bind(footer);

      // The guideline is optional, so no null check here.
      final Guideline guideHalf = (Guideline) ViewBindings.findChildViewById(rootView, R.id.guide_half);

      // The guideline lookup does not assign id, so id still holds R.id.footer until this line;
      // only the required lookups update it.
      id = R.id.help;
      final TextView help = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (help == null) {
        break missingId;
      }

      id = R.id.instructionCanvas;
      final InstructionViewCanvas instructionCanvas =
          (InstructionViewCanvas) ViewBindings.findChildViewById(rootView, id);
      if (instructionCanvas == null) {
        break missingId;
      }

      id = R.id.instructionCanvasBackground;
      final View instructionCanvasBackground = ViewBindings.findChildViewById(rootView, id);
      if (instructionCanvasBackground == null) {
        break missingId;
      }

      id = R.id.ivAnimation;
      final ImageView ivAnimation = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAnimation == null) {
        break missingId;
      }

      id = R.id.replay;
      final Button replay = (Button) ViewBindings.findChildViewById(rootView, id);
      if (replay == null) {
        break missingId;
      }

      id = R.id.scrollView;
      final ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvBottomTip;
      final TextView tvBottomTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBottomTip == null) {
        break missingId;
      }

      id = R.id.tvNfcSecondaryInstructions;
      final TextView tvNfcSecondaryInstructions = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNfcSecondaryInstructions == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      final ReadIDTitleTextView tvTitle = (ReadIDTitleTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTopTip;
      final TextView tvTopTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTopTip == null) {
        break missingId;
      }

      id = R.id.videoView;
      final VideoView videoView = (VideoView) ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Unlike the other bindings, rootView is stored without a cast, so any View passes. The
      // child fields are already typed by the cast at each lookup, and those casts throw
      // ClassCastException if a view with a matching ID has another type.
      return new ReadidViewInstructionBinding(rootView, animationSkipReading,
          binding_animationStartReading, buttons, binding_footer, guideHalf, help,
          instructionCanvas, instructionCanvasBackground, ivAnimation, replay, scrollView,
          tvBottomTip, tvNfcSecondaryInstructions, tvTitle, tvTopTip, videoView);
    }
    // Resolves the ID of the first missing view, in the lookup order above, to its resource name
    // for the exception text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
