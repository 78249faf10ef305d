/*
 * Binds a result row: a LinearLayout root holding two ImageViews, a label, two value TextViews, a
 * RelativeLayout called values, and a separator. inflate builds
 * R.layout.readid_view_result_label_text, and bind resolves the seven children by ID in a fixed
 * order, throwing for the first one missing. Only then is the root cast and the binding built.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelmelin.core.R;

import androidx.viewbinding.ViewBindings;

public final class ReadidViewResultLabelTextBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final View separator;

  @NonNull
  public final ImageView status;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvValue;

  @NonNull
  public final TextView tvValue2;

  /**
   * The RelativeLayout found by ID values. tvValue and tvValue2 are separate fields looked up from
   * the root, not through this view.
   */
  @NonNull
  public final RelativeLayout values;

  private ReadidViewResultLabelTextBinding(@NonNull final LinearLayout rootView,
      @NonNull final ImageView ivImage, @NonNull final View separator,
      @NonNull final ImageView status, @NonNull final TextView tvLabel,
      @NonNull final TextView tvValue, @NonNull final TextView tvValue2,
      @NonNull final RelativeLayout values) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.separator = separator;
    this.status = status;
    this.tvLabel = tvLabel;
    this.tvValue = tvValue;
    this.tvValue2 = tvValue2;
    this.values = values;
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
  public static ReadidViewResultLabelTextBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidViewResultLabelTextBinding inflate(@NonNull final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.readid_view_result_label_text, parent, false);
    // Calling addView after inflating keeps bind working on the row's own root even when
    // attaching. When the inflater attaches by itself, it returns the parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidViewResultLabelTextBinding bind(@NonNull final View rootView) {
    // id keeps the view ID being looked up so a missing view can be reported by name.
    int id;
    // A break leaves id on the view that failed. For instance, with ivImage, separator and status
    // found but tvLabel missing, the message names R.id.tvLabel's resource, and the later views
    // are never looked up.
    missingId: {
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

      id = R.id.status;
      final ImageView status = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      final TextView tvLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tvValue;
      final TextView tvValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      id = R.id.tvValue2;
      final TextView tvValue2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvValue2 == null) {
        break missingId;
      }

      id = R.id.values;
      final RelativeLayout values = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (values == null) {
        break missingId;
      }

      // The cast of rootView comes after the lookups, so a missing child is reported before a
      // wrong root type.
      return new ReadidViewResultLabelTextBinding((LinearLayout) rootView, ivImage, separator,
          status, tvLabel, tvValue, tvValue2, values);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
