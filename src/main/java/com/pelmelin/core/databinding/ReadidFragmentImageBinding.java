/*
 * Binds the image fragment layout, whose single view is a TouchImageView serving as both root and
 * image.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmelin.core.R;
import com.pelmelin.core.components.TouchImageView;

public final class ReadidFragmentImageBinding {
  @NonNull
  private final TouchImageView rootView;

  /**
   * Same object as rootView; the layout has no children to look up.
   */
  @NonNull
  public final TouchImageView tivImage;

  private ReadidFragmentImageBinding(@NonNull TouchImageView rootView,
      @NonNull TouchImageView tivImage) {
    this.rootView = rootView;
    this.tivImage = tivImage;
  }

  @NonNull
  public TouchImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidFragmentImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidFragmentImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.readid_fragment_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidFragmentImageBinding bind(@NonNull View rootView) {
    // With no child lookups to dereference rootView, this explicit check keeps a null from being
    // cast and stored silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given root is not a TouchImageView.
    TouchImageView tivImage = (TouchImageView) rootView;

    return new ReadidFragmentImageBinding((TouchImageView) rootView, tivImage);
  }
}
