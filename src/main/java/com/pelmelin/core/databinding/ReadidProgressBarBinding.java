/*
 * Wraps the progress-bar layout, whose root view is itself the only widget exposed. inflate builds
 * R.layout.readid_progress_bar and hands the root to bind, which casts it to ProgressBar and
 * stores that one object in both rootView and pbWaitProgress.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.pelmelin.core.R;

public final class ReadidProgressBarBinding {

  @NonNull
  private final ProgressBar rootView;

  @NonNull
  public final ProgressBar pbWaitProgress;

  private ReadidProgressBarBinding(@NonNull final ProgressBar rootView,
      @NonNull final ProgressBar pbWaitProgress) {
    this.rootView = rootView;
    this.pbWaitProgress = pbWaitProgress;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public ProgressBar getRootView() {
    return rootView;
  }

  @NonNull
  public static ReadidProgressBarBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidProgressBarBinding inflate(@NonNull final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // The inflater gets parent only so the root can take its layout parameters, and it does not
    // attach it. Attaching is left to addView below, so attachToParent true needs a non-null
    // parent.
    final View root = inflater.inflate(R.layout.readid_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidProgressBarBinding bind(@NonNull final View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    final ProgressBar pbWaitProgress = (ProgressBar) rootView;

    return new ReadidProgressBarBinding((ProgressBar) rootView, pbWaitProgress);
  }
}
