/*
 * Binds the loading fragment layout, a ConstraintLayout whose only bound child is the included
 * header. bind finds the header view by ID, wraps it in a ReadidHeaderContainerBinding, and throws
 * naming the ID if it is absent.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmelin.core.R;

import androidx.viewbinding.ViewBindings;

public final class ReadidFragmentLoadingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the included header container; its root is the child found under
   * R.id.header.
   */
  @NonNull
  public final ReadidHeaderContainerBinding header;

  private ReadidFragmentLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ReadidHeaderContainerBinding header) {
    this.rootView = rootView;
    this.header = header;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidFragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidFragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.readid_fragment_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidFragmentLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The nested bind casts the header view to FrameLayout, so a header of another type throws
      // ClassCastException here.
      ReadidHeaderContainerBinding binding_header = ReadidHeaderContainerBinding.bind(header);

      // Casting the root last means a missing header is reported before a wrong root type.
      return new ReadidFragmentLoadingBinding((ConstraintLayout) rootView, binding_header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
