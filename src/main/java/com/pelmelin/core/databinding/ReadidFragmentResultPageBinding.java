/*
 * Binds the result page layout, whose only view is a RecyclerView acting as both root and list.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmelin.core.R;

public final class ReadidFragmentResultPageBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Same object as rootView; getRoot and this field return one instance.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private ReadidFragmentResultPageBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidFragmentResultPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidFragmentResultPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets it supply layout params while attachToParent decides separately whether
    // to add the view; a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.readid_fragment_result_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidFragmentResultPageBinding bind(@NonNull View rootView) {
    // Without child lookups nothing else dereferences rootView, so this check stops a null root
    // from being cast and wrapped.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView recyclerView = (RecyclerView) rootView;

    return new ReadidFragmentResultPageBinding((RecyclerView) rootView, recyclerView);
  }
}
