/*
 * Binds the result-image layout: a ConstraintLayout root with two ImageViews, ivImage and
 * ivEnlargeIcon, and a separator view. inflate builds R.layout.readid_view_result_image and passes
 * its root to bind, which checks that all three children exist before casting the root.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmelin.core.R;

import androidx.viewbinding.ViewBindings;

public final class ReadidViewResultImageBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivEnlargeIcon;

  @NonNull
  public final ImageView ivImage;

  /**
   * Typed as plain View, so bind accepts whatever view type carries this ID.
   */
  @NonNull
  public final View separator;

  private ReadidViewResultImageBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ImageView ivEnlargeIcon, @NonNull final ImageView ivImage,
      @NonNull final View separator) {
    this.rootView = rootView;
    this.ivEnlargeIcon = ivEnlargeIcon;
    this.ivImage = ivImage;
    this.separator = separator;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ReadidViewResultImageBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidViewResultImageBinding inflate(@NonNull final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // parent is handed to the inflater only for layout parameters. With attachToParent false, the
    // caller remains responsible for adding the root.
    final View root = inflater.inflate(R.layout.readid_view_result_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidViewResultImageBinding bind(@NonNull final View rootView) {
    // id keeps the view ID being looked up so a missing view can be reported by name.
    int id;
    // Lookup order is ivEnlargeIcon, ivImage, then separator. A break leaves id at the first of
    // these that was not found, and the code after the block names it in its exception.
    missingId: {
      id = R.id.ivEnlargeIcon;
      final ImageView ivEnlargeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivEnlargeIcon == null) {
        break missingId;
      }

      id = R.id.ivImage;
      final ImageView ivImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.separator;
      final View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Reached only with all three children found; a root of a type other than ConstraintLayout
      // then throws ClassCastException.
      return new ReadidViewResultImageBinding((ConstraintLayout) rootView, ivEnlargeIcon, ivImage,
          separator);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
