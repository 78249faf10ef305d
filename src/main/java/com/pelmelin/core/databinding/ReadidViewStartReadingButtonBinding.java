package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.R;

/**
 * Binding for the start-reading button: a frame holding the label and a progress spinner.
 */
public final class ReadidViewStartReadingButtonBinding {

  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar pbStartReading;

  @NonNull
  public final TextView tvStartReading;

  private ReadidViewStartReadingButtonBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar pbStartReading, @NonNull TextView tvStartReading) {
    this.rootView = rootView;
    this.pbStartReading = pbStartReading;
    this.tvStartReading = tvStartReading;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidViewStartReadingButtonBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the frame itself rather than the parent.
    View root = inflater.inflate(R.layout.readid_view_start_reading_button, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidViewStartReadingButtonBinding bind(@NonNull View rootView) {
    // id always holds the last ID looked up, so the exception names the view that was missing.
    int id = R.id.pbStartReading;
    ProgressBar pbStartReading = ViewBindings.findChildViewById(rootView, id);
    if (pbStartReading != null) {
      id = R.id.tvStartReading;
      TextView tvStartReading = ViewBindings.findChildViewById(rootView, id);
      if (tvStartReading != null) {
        // The root must be a FrameLayout, or the cast throws.
        return new ReadidViewStartReadingButtonBinding((FrameLayout) rootView, pbStartReading, tvStartReading);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Fails fast here, so the public fields are never null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
