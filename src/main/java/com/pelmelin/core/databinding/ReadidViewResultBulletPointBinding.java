/*
 * Binds a two-text row: a LinearLayout root holding the TextViews bulletPoint and tvText. Either
 * inflate overload builds R.layout.readid_view_result_bullet_point and hands the root to bind.
 * bind requires both children and then casts the root to LinearLayout.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelmelin.core.R;

import androidx.viewbinding.ViewBindings;

public final class ReadidViewResultBulletPointBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bulletPoint;

  @NonNull
  public final TextView tvText;

  private ReadidViewResultBulletPointBinding(@NonNull final LinearLayout rootView,
      @NonNull final TextView bulletPoint, @NonNull final TextView tvText) {
    this.rootView = rootView;
    this.bulletPoint = bulletPoint;
    this.tvText = tvText;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ReadidViewResultBulletPointBinding inflate(@NonNull final LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root belongs to no ViewGroup
    // yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidViewResultBulletPointBinding inflate(@NonNull final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.readid_view_result_bullet_point, parent, false);
    // Attaching happens here rather than inside LayoutInflater, so the view passed to bind is
    // always the inflated layout's own root and never parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidViewResultBulletPointBinding bind(@NonNull final View rootView) {
    // id keeps the view ID being looked up so a missing view can be reported by name.
    int id;
    // bulletPoint is looked up before tvText, so if both are missing only bulletPoint is named in
    // the exception.
    missingId: {
      id = R.id.bulletPoint;
      final TextView bulletPoint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bulletPoint == null) {
        break missingId;
      }

      id = R.id.tvText;
      final TextView tvText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      return new ReadidViewResultBulletPointBinding((LinearLayout) rootView, bulletPoint, tvText);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
