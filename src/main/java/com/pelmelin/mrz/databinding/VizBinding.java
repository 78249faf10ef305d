/*
 * Gives typed access to the twenty-two views of the VIZ capture screen under a ConstraintLayout
 * root. Most controls come in Landscape and Portrait pairs, and the single layout must hold both
 * members of every pair, since bind requires each one. Only ptStatus and vizCaptureView have no
 * pair. inflate builds the tree from readid_fragment_viz and passes it to bind, which resolves
 * each view by id in field order and throws on the first missing one. A returned binding therefore
 * always has all fields set, and which member of a pair is shown is left to the caller.
 */
package com.pelmelin.mrz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.mrz.R;
import com.pelmelin.mrz.components.ProgressTextView;
import com.pelmelin.mrz.components.VerticalTextView;

import nl.galtatia.ocr.vizcapture.api.VIZCaptureView;

public final class VizBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each Landscape field has a Portrait twin of the same role; when changing one, change its twin,
   * or bind fails on the layout variant that lacks it.
   */
  @NonNull
  public final Button btnManualCaptureLandscape;

  @NonNull
  public final Button btnManualCapturePortrait;

  @NonNull
  public final LinearLayout buttonContainerLandscape;

  @NonNull
  public final LinearLayout buttonContainerPortrait;

  @NonNull
  public final ImageView ivBackLandscape;

  @NonNull
  public final ImageView ivBackPortrait;

  @NonNull
  public final ImageView ivManualInputLandscape;

  @NonNull
  public final ImageView ivManualInputPortrait;

  @NonNull
  public final LinearLayout llManualInputLandscape;

  @NonNull
  public final LinearLayout llManualInputPortrait;

  @NonNull
  public final LinearLayout llTorchLandscape;

  @NonNull
  public final LinearLayout llTorchPortrait;

  /**
   * One of two views with no orientation variant; the same instance serves both layouts.
   */
  @NonNull
  public final ProgressTextView ptStatus;

  @NonNull
  public final ToggleButton tbTorchLandscape;

  @NonNull
  public final ToggleButton tbTorchPortrait;

  @NonNull
  public final TextView tvDocumentPageLandscape;

  /**
   * Portrait text fields are VerticalTextView while their Landscape twins are plain TextView, so
   * code shared between the two must treat them through the common type.
   */
  @NonNull
  public final VerticalTextView tvDocumentPagePortrait;

  @NonNull
  public final TextView tvManualInputLandscape;

  @NonNull
  public final VerticalTextView tvManualInputPortrait;

  @NonNull
  public final TextView tvTorchLandscape;

  @NonNull
  public final VerticalTextView tvTorchPortrait;

  /**
   * Capture view type from the VIZ capture library, imported from outside this package; it is the
   * last view bind looks up.
   */
  @NonNull
  public final VIZCaptureView vizCaptureView;

  /**
   * Private so values arrive only from bind; the parameter list holds many same-typed pairs, so
   * swapping a Landscape and a Portrait argument compiles but crosses the fields.
   */
  private VizBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnManualCaptureLandscape, @NonNull Button btnManualCapturePortrait,
      @NonNull LinearLayout buttonContainerLandscape,
      @NonNull LinearLayout buttonContainerPortrait, @NonNull ImageView ivBackLandscape,
      @NonNull ImageView ivBackPortrait, @NonNull ImageView ivManualInputLandscape,
      @NonNull ImageView ivManualInputPortrait, @NonNull LinearLayout llManualInputLandscape,
      @NonNull LinearLayout llManualInputPortrait, @NonNull LinearLayout llTorchLandscape,
      @NonNull LinearLayout llTorchPortrait, @NonNull ProgressTextView ptStatus,
      @NonNull ToggleButton tbTorchLandscape, @NonNull ToggleButton tbTorchPortrait,
      @NonNull TextView tvDocumentPageLandscape, @NonNull VerticalTextView tvDocumentPagePortrait,
      @NonNull TextView tvManualInputLandscape, @NonNull VerticalTextView tvManualInputPortrait,
      @NonNull TextView tvTorchLandscape, @NonNull VerticalTextView tvTorchPortrait,
      @NonNull VIZCaptureView vizCaptureView) {
    this.rootView = rootView;
    this.btnManualCaptureLandscape = btnManualCaptureLandscape;
    this.btnManualCapturePortrait = btnManualCapturePortrait;
    this.buttonContainerLandscape = buttonContainerLandscape;
    this.buttonContainerPortrait = buttonContainerPortrait;
    this.ivBackLandscape = ivBackLandscape;
    this.ivBackPortrait = ivBackPortrait;
    this.ivManualInputLandscape = ivManualInputLandscape;
    this.ivManualInputPortrait = ivManualInputPortrait;
    this.llManualInputLandscape = llManualInputLandscape;
    this.llManualInputPortrait = llManualInputPortrait;
    this.llTorchLandscape = llTorchLandscape;
    this.llTorchPortrait = llTorchPortrait;
    this.ptStatus = ptStatus;
    this.tbTorchLandscape = tbTorchLandscape;
    this.tbTorchPortrait = tbTorchPortrait;
    this.tvDocumentPageLandscape = tvDocumentPageLandscape;
    this.tvDocumentPagePortrait = tvDocumentPagePortrait;
    this.tvManualInputLandscape = tvManualInputLandscape;
    this.tvManualInputPortrait = tvManualInputPortrait;
    this.tvTorchLandscape = tvTorchLandscape;
    this.tvTorchPortrait = tvTorchPortrait;
    this.vizCaptureView = vizCaptureView;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static VizBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with false so parent only supplies layout params; attaching is done by addView,
    // which throws NullPointerException if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.readid_fragment_viz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VizBinding bind(@NonNull View rootView) {
    int id;
    // Twenty-two lookups run in field order and id is reassigned before each, so a break leaves id
    // naming the first missing view; if both torch toggles are absent, the error names
    // tbTorchLandscape because it is checked first.
    missingId: {
      id = R.id.btnManualCaptureLandscape;
      // The view found is cast to Button, so a view with this id of another class throws
      // ClassCastException instead of breaking out.
      Button btnManualCaptureLandscape = ViewBindings.findChildViewById(rootView, id);
      if (btnManualCaptureLandscape == null) {
        break missingId;
      }

      id = R.id.btnManualCapturePortrait;
      Button btnManualCapturePortrait = ViewBindings.findChildViewById(rootView, id);
      if (btnManualCapturePortrait == null) {
        break missingId;
      }

      id = R.id.buttonContainerLandscape;
      LinearLayout buttonContainerLandscape = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainerLandscape == null) {
        break missingId;
      }

      id = R.id.buttonContainerPortrait;
      LinearLayout buttonContainerPortrait = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainerPortrait == null) {
        break missingId;
      }

      id = R.id.ivBackLandscape;
      ImageView ivBackLandscape = ViewBindings.findChildViewById(rootView, id);
      if (ivBackLandscape == null) {
        break missingId;
      }

      id = R.id.ivBackPortrait;
      ImageView ivBackPortrait = ViewBindings.findChildViewById(rootView, id);
      if (ivBackPortrait == null) {
        break missingId;
      }

      id = R.id.ivManualInputLandscape;
      ImageView ivManualInputLandscape = ViewBindings.findChildViewById(rootView, id);
      if (ivManualInputLandscape == null) {
        break missingId;
      }

      id = R.id.ivManualInputPortrait;
      ImageView ivManualInputPortrait = ViewBindings.findChildViewById(rootView, id);
      if (ivManualInputPortrait == null) {
        break missingId;
      }

      id = R.id.llManualInputLandscape;
      LinearLayout llManualInputLandscape = ViewBindings.findChildViewById(rootView, id);
      if (llManualInputLandscape == null) {
        break missingId;
      }

      id = R.id.llManualInputPortrait;
      LinearLayout llManualInputPortrait = ViewBindings.findChildViewById(rootView, id);
      if (llManualInputPortrait == null) {
        break missingId;
      }

      id = R.id.llTorchLandscape;
      LinearLayout llTorchLandscape = ViewBindings.findChildViewById(rootView, id);
      if (llTorchLandscape == null) {
        break missingId;
      }

      id = R.id.llTorchPortrait;
      LinearLayout llTorchPortrait = ViewBindings.findChildViewById(rootView, id);
      if (llTorchPortrait == null) {
        break missingId;
      }

      id = R.id.ptStatus;
      // A view with this id that is not a ProgressTextView throws ClassCastException here rather
      // than reporting a missing id.
      ProgressTextView ptStatus = ViewBindings.findChildViewById(rootView, id);
      if (ptStatus == null) {
        break missingId;
      }

      id = R.id.tbTorchLandscape;
      ToggleButton tbTorchLandscape = ViewBindings.findChildViewById(rootView, id);
      if (tbTorchLandscape == null) {
        break missingId;
      }

      id = R.id.tbTorchPortrait;
      ToggleButton tbTorchPortrait = ViewBindings.findChildViewById(rootView, id);
      if (tbTorchPortrait == null) {
        break missingId;
      }

      id = R.id.tvDocumentPageLandscape;
      TextView tvDocumentPageLandscape = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentPageLandscape == null) {
        break missingId;
      }

      id = R.id.tvDocumentPagePortrait;
      // Portrait variant must be a VerticalTextView; a plain TextView under this id fails the cast
      // even though the landscape twin accepts one.
      VerticalTextView tvDocumentPagePortrait = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentPagePortrait == null) {
        break missingId;
      }

      id = R.id.tvManualInputLandscape;
      TextView tvManualInputLandscape = ViewBindings.findChildViewById(rootView, id);
      if (tvManualInputLandscape == null) {
        break missingId;
      }

      id = R.id.tvManualInputPortrait;
      VerticalTextView tvManualInputPortrait = ViewBindings.findChildViewById(rootView, id);
      if (tvManualInputPortrait == null) {
        break missingId;
      }

      id = R.id.tvTorchLandscape;
      TextView tvTorchLandscape = ViewBindings.findChildViewById(rootView, id);
      if (tvTorchLandscape == null) {
        break missingId;
      }

      id = R.id.tvTorchPortrait;
      VerticalTextView tvTorchPortrait = ViewBindings.findChildViewById(rootView, id);
      if (tvTorchPortrait == null) {
        break missingId;
      }

      id = R.id.vizCaptureView;
      // Checked last, so its absence is reported only when every earlier view was found.
      VIZCaptureView vizCaptureView = ViewBindings.findChildViewById(rootView, id);
      if (vizCaptureView == null) {
        break missingId;
      }

      // Root must be a ConstraintLayout or the cast throws ClassCastException; the argument order
      // must mirror the constructor's parameters exactly.
      return new VizBinding((ConstraintLayout) rootView, btnManualCaptureLandscape,
          btnManualCapturePortrait, buttonContainerLandscape, buttonContainerPortrait,
          ivBackLandscape, ivBackPortrait, ivManualInputLandscape, ivManualInputPortrait,
          llManualInputLandscape, llManualInputPortrait, llTorchLandscape, llTorchPortrait, ptStatus,
          tbTorchLandscape, tbTorchPortrait, tvDocumentPageLandscape, tvDocumentPagePortrait,
          tvManualInputLandscape, tvManualInputPortrait, tvTorchLandscape, tvTorchPortrait,
          vizCaptureView);
    }
    // Reached only through a break; names the missing view by resource name in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
