/*
 * Binds a progress bar and a status text view under one root so callers get typed references
 * without repeated lookups. inflate adds the layout's views directly into the given parent and
 * binds against that parent, so the parent becomes the binding's root. bind looks up each child by
 * id and fails on the first one it cannot find, naming it.
 */
package com.pelmelin.mrz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.mrz.R;

public final class ViewProgressTextBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusText;

  private ViewProgressTextBinding(@NonNull View rootView, @NonNull ProgressBar progressBar,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.statusText = statusText;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressTextBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout is always attached to it and then searched.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent and no attach flag, LayoutInflater attaches the inflated views to the
    // parent, so bind(parent) finds them among its descendants.
    inflater.inflate(R.layout.readid_view_progress_text, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewProgressTextBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The ids are checked in order, so if both views are missing the error names pbScanProgress.
    missingId: {
      id = R.id.pbScanProgress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      return new ViewProgressTextBinding(rootView, progressBar, statusText);
    }
    // getResourceName turns the numeric id into its readable resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
