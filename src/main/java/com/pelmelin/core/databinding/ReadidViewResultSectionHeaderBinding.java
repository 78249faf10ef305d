/*
 * Wraps the section-header layout, whose root is a ReadIDTitleTextView and the only view exposed.
 * bind casts the given view to that type and stores the same object as both rootView and tvTitle,
 * so getRoot, getRootView and tvTitle all give one view.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelmelin.core.R;
import com.pelmelin.core.components.ReadIDTitleTextView;

public final class ReadidViewResultSectionHeaderBinding {

  @NonNull
  private final ReadIDTitleTextView rootView;

  @NonNull
  public final ReadIDTitleTextView tvTitle;

  private ReadidViewResultSectionHeaderBinding(@NonNull final ReadIDTitleTextView rootView,
      @NonNull final ReadIDTitleTextView tvTitle) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ReadIDTitleTextView getRootView() {
    return rootView;
  }

  @NonNull
  public static ReadidViewResultSectionHeaderBinding inflate(
      @NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidViewResultSectionHeaderBinding inflate(
      @NonNull final LayoutInflater inflater, final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.readid_view_result_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidViewResultSectionHeaderBinding bind(@NonNull final View rootView) {
    // Casting null succeeds in Java, so without this check a null root would be stored unchanged.
    // Any non-null view of another type throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    final ReadIDTitleTextView tvTitle = (ReadIDTitleTextView) rootView;

    return new ReadidViewResultSectionHeaderBinding((ReadIDTitleTextView) rootView, tvTitle);
  }
}
