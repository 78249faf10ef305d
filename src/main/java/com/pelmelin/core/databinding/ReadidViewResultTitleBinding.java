package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelmelin.core.R;
import com.pelmelin.core.components.ReadIDTitleTextView;

/**
 * Binding for a layout that is a lone title view; tvTitle and the root are the same object.
 */
public final class ReadidViewResultTitleBinding {

  @NonNull
  private final ReadIDTitleTextView rootView;

  @NonNull
  public final ReadIDTitleTextView tvTitle;

  private ReadidViewResultTitleBinding(@NonNull ReadIDTitleTextView rootView,
      @NonNull ReadIDTitleTextView tvTitle) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ReadIDTitleTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidViewResultTitleBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.readid_view_result_title, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidViewResultTitleBinding bind(@NonNull View rootView) {
    // The root is the title itself, so any other view type throws ClassCastException.
    ReadIDTitleTextView tvTitle = (ReadIDTitleTextView) rootView;
    return new ReadidViewResultTitleBinding(tvTitle, tvTitle);
  }
}
