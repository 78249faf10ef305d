/*
 * Binds the driving-licence layout: a LinearLayout root holding a category image, a separator and
 * six TextViews. Either inflate overload builds R.layout.readid_view_driving_licence and passes
 * its root to bind. bind looks up each child by ID and builds the binding only after all eight are
 * found. If any is missing, it throws before any binding object exists.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelmelin.core.R;

import androidx.viewbinding.ViewBindings;

public final class ReadidViewDrivingLicenceBinding {

  /**
   * The LinearLayout returned by both getRoot and getRootView; bind obtains it by casting the view
   * it was given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCategoryImage;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvCategoryLabel;

  @NonNull
  public final TextView tvDateOfExpiry;

  @NonNull
  public final TextView tvDateOfExpiryLabel;

  @NonNull
  public final TextView tvDateOfIssue;

  @NonNull
  public final TextView tvDateOfIssueLabel;

  private ReadidViewDrivingLicenceBinding(@NonNull final LinearLayout rootView,
      @NonNull final ImageView ivCategoryImage, @NonNull final View separator,
      @NonNull final TextView tvCategory, @NonNull final TextView tvCategoryLabel,
      @NonNull final TextView tvDateOfExpiry, @NonNull final TextView tvDateOfExpiryLabel,
      @NonNull final TextView tvDateOfIssue, @NonNull final TextView tvDateOfIssueLabel) {
    this.rootView = rootView;
    this.ivCategoryImage = ivCategoryImage;
    this.separator = separator;
    this.tvCategory = tvCategory;
    this.tvCategoryLabel = tvCategoryLabel;
    this.tvDateOfExpiry = tvDateOfExpiry;
    this.tvDateOfExpiryLabel = tvDateOfExpiryLabel;
    this.tvDateOfIssue = tvDateOfIssue;
    this.tvDateOfIssueLabel = tvDateOfIssueLabel;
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
  public static ReadidViewDrivingLicenceBinding inflate(@NonNull final LayoutInflater inflater) {
    // With a null parent the root stays detached, and LayoutInflater ignores the layout parameters
    // on the layout's root, so the caller supplies them when it adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidViewDrivingLicenceBinding inflate(@NonNull final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.readid_view_driving_licence, parent, false);
    // addView is called on parent here, so asking to attach while passing a null parent fails with
    // a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidViewDrivingLicenceBinding bind(@NonNull final View rootView) {
    // id keeps the view ID being looked up so a missing view can be reported by name.
    int id;
    // The block is left with break at the first lookup that returns null, and its return is
    // reached only when every lookup succeeded. Falling out of the block therefore always means a
    // view is missing. Lookups run in a fixed order and only the first missing view is reported:
    // with ivCategoryImage found but separator absent, id is R.id.separator when the block ends.
    missingId: {
      id = R.id.ivCategoryImage;
      final ImageView ivCategoryImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCategoryImage == null) {
        break missingId;
      }

      id = R.id.separator;
      final View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      final TextView tvCategory = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvCategoryLabel;
      final TextView tvCategoryLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryLabel == null) {
        break missingId;
      }

      id = R.id.tvDateOfExpiry;
      final TextView tvDateOfExpiry = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDateOfExpiry == null) {
        break missingId;
      }

      id = R.id.tvDateOfExpiryLabel;
      final TextView tvDateOfExpiryLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDateOfExpiryLabel == null) {
        break missingId;
      }

      id = R.id.tvDateOfIssue;
      final TextView tvDateOfIssue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDateOfIssue == null) {
        break missingId;
      }

      id = R.id.tvDateOfIssueLabel;
      final TextView tvDateOfIssueLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDateOfIssueLabel == null) {
        break missingId;
      }

      // The root is cast only after all children are found. A missing child is therefore reported
      // first, and a root that is not a LinearLayout then fails here with ClassCastException.
      return new ReadidViewDrivingLicenceBinding((LinearLayout) rootView, ivCategoryImage,
          separator, tvCategory, tvCategoryLabel, tvDateOfExpiry, tvDateOfExpiryLabel,
          tvDateOfIssue, tvDateOfIssueLabel);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the exception text.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
