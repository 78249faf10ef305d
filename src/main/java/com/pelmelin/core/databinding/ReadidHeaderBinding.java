/*
 * Binds the header layout, a RelativeLayout with a logo image. bind looks up the logo by ID and
 * returns a binding, or throws with the ID's resource name if the logo is missing.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmelin.core.R;

import androidx.viewbinding.ViewBindings;

public final class ReadidHeaderBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by ID in bind; the cast there throws ClassCastException if the view is not an ImageView.
   */
  @NonNull
  public final ImageView ivLogo;

  private ReadidHeaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivLogo) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.readid_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ivLogo;
      ImageView ivLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      // The root cast comes after the lookup, so a missing logo is reported before a wrong root
      // type.
      return new ReadidHeaderBinding((RelativeLayout) rootView, ivLogo);
    }
    // Only reached when ivLogo was not found, so id is always R.id.ivLogo here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
