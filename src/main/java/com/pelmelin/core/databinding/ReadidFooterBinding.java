/*
 * Binds the footer layout, a ConstraintLayout root with a primary and a secondary button. bind
 * finds both buttons by ID, treats the root as the footer view, and throws naming the first button
 * it cannot find.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmelin.core.R;

import androidx.viewbinding.ViewBindings;

public final class ReadidFooterBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnPrimary;

  @NonNull
  public final Button btnSecondary;

  /**
   * Same object as rootView, exposed as a public field next to the buttons.
   */
  @NonNull
  public final ConstraintLayout footer;

  private ReadidFooterBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnPrimary,
      @NonNull Button btnSecondary, @NonNull ConstraintLayout footer) {
    this.rootView = rootView;
    this.btnPrimary = btnPrimary;
    this.btnSecondary = btnSecondary;
    this.footer = footer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.readid_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each ID is stored before its lookup so the error path below can name the button that was
      // missing; btnPrimary is checked first.
      id = R.id.btnPrimary;
      Button btnPrimary = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btnSecondary;
      Button btnSecondary = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSecondary == null) {
        break missingId;
      }

      // No lookup: the root view is the footer, and this cast throws ClassCastException if it is
      // not a ConstraintLayout.
      ConstraintLayout footer = (ConstraintLayout) rootView;

      return new ReadidFooterBinding((ConstraintLayout) rootView, btnPrimary, btnSecondary, footer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
