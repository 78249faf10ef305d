/*
 * Wraps a layout whose root is a single TextView: bind casts the given view to TextView and stores
 * it as both rootView and tvText. inflate builds R.layout.readid_view_result_text and attaches it
 * to parent only when asked.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelmelin.core.R;

public final class ReadidViewResultTextBinding {

  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvText;

  private ReadidViewResultTextBinding(@NonNull final TextView rootView,
      @NonNull final TextView tvText) {
    this.rootView = rootView;
    this.tvText = tvText;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public TextView getRootView() {
    return rootView;
  }

  @NonNull
  public static ReadidViewResultTextBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidViewResultTextBinding inflate(@NonNull final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.readid_view_result_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidViewResultTextBinding bind(@NonNull final View rootView) {
    // Casting null would succeed in Java, so this explicit check is what stops a null root from
    // being stored. A root that is not a TextView fails instead with ClassCastException below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    final TextView tvText = (TextView) rootView;

    return new ReadidViewResultTextBinding((TextView) rootView, tvText);
  }
}
