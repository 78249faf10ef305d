/*
 * Binds a face image and an MRZ text view inside a FrameLayout root that itself serves as the
 * guidance indicator. inflate builds the layout without attaching it, optionally adds it to the
 * parent, then binds it. bind looks up the child views by id and throws naming the first id that
 * is missing. It also casts the root to FrameLayout, so binding any other root type fails with a
 * ClassCastException.
 */
package com.pelmelin.mrz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.mrz.R;

public final class VizGuidanceIndicatorBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView faceImage;

  /**
   * This is the same object as rootView; bind takes it from the root rather than looking it up by
   * id.
   */
  @NonNull
  public final FrameLayout guidanceIndicator;

  @NonNull
  public final TextView mrz;

  private VizGuidanceIndicatorBinding(@NonNull FrameLayout rootView, @NonNull ImageView faceImage,
      @NonNull FrameLayout frameLayout, @NonNull TextView mrzText) {
    this.rootView = rootView;
    this.faceImage = faceImage;
    this.guidanceIndicator = frameLayout;
    this.mrz = mrzText;
  }

  @NonNull
  public FrameLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public View getRoot() {
    // Returns the same FrameLayout as getRootLayout, typed as a plain View.
    return getRootLayout();
  }

  @NonNull
  public static VizGuidanceIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still uses the parent for layout params. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.readid_view_viz_guidance_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VizGuidanceIndicatorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.faceImage;
      ImageView faceImage = ViewBindings.findChildViewById(rootView, id);
      if (faceImage == null) {
        break missingId;
      }

      // No lookup is done here, so this cast and the one in the constructor call are where a root
      // that is not a FrameLayout fails.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.mrz;
      TextView mrzText = ViewBindings.findChildViewById(rootView, id);
      if (mrzText == null) {
        break missingId;
      }

      return new VizGuidanceIndicatorBinding((FrameLayout) rootView, faceImage, frameLayout,
          mrzText);
    }
    // getResourceName turns the numeric id into its readable resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
