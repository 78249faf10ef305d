/*
 * Wraps the activity base layout, a RelativeLayout holding a fragment container plus background
 * and divider views for the status bar and the navigation bar areas, and exposes each view as a
 * typed final field. Callers either inflate the layout through one of the inflate methods or hand
 * an already inflated root to bind. Both paths end in bind, which looks up every required child by
 * ID and builds the binding through the private constructor. A missing child makes bind throw, so
 * a returned binding has all fields set.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmelin.core.R;

import androidx.viewbinding.ViewBindings;

public final class ReadidActivityBaseBinding {
  /**
   * The inflated layout root; getRoot returns it, and the public root field refers to the same
   * object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final View leftNavigationBarBackground;

  @NonNull
  public final View leftNavigationBarDivider;

  @NonNull
  public final View navigationBarBackground;

  @NonNull
  public final View navigationBarDivider;

  @NonNull
  public final View rightNavigationBarBackground;

  @NonNull
  public final View rightNavigationBarDivider;

  /**
   * Same object as rootView, cast in bind and exposed publicly alongside the child views.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final View statusBarBackground;

  private ReadidActivityBaseBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull View leftNavigationBarBackground,
      @NonNull View leftNavigationBarDivider, @NonNull View navigationBarBackground,
      @NonNull View navigationBarDivider, @NonNull View rightNavigationBarBackground,
      @NonNull View rightNavigationBarDivider, @NonNull RelativeLayout root,
      @NonNull View statusBarBackground) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.leftNavigationBarBackground = leftNavigationBarBackground;
    this.leftNavigationBarDivider = leftNavigationBarDivider;
    this.navigationBarBackground = navigationBarBackground;
    this.navigationBarDivider = navigationBarDivider;
    this.rightNavigationBarBackground = rightNavigationBarBackground;
    this.rightNavigationBarDivider = rightNavigationBarDivider;
    this.root = root;
    this.statusBarBackground = statusBarBackground;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidActivityBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards lets parent supply layout
    // params while attaching stays under the caller's control; when attachToParent is true, parent
    // must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.readid_activity_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidActivityBaseBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break out of this block leaves id
    // holding the first missing view's ID in the order below; for example, if fragmentContainer
    // exists but leftNavigationBarBackground does not, id ends as
    // R.id.leftNavigationBarBackground.
    missingId: {
      id = R.id.fragmentContainer;
      // The cast throws ClassCastException if a view with this ID exists but is not a FrameLayout.
      FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.leftNavigationBarBackground;
      View leftNavigationBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (leftNavigationBarBackground == null) {
        break missingId;
      }

      id = R.id.leftNavigationBarDivider;
      View leftNavigationBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (leftNavigationBarDivider == null) {
        break missingId;
      }

      id = R.id.navigationBarBackground;
      View navigationBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (navigationBarBackground == null) {
        break missingId;
      }

      id = R.id.navigationBarDivider;
      View navigationBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (navigationBarDivider == null) {
        break missingId;
      }

      id = R.id.rightNavigationBarBackground;
      View rightNavigationBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (rightNavigationBarBackground == null) {
        break missingId;
      }

      id = R.id.rightNavigationBarDivider;
      View rightNavigationBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (rightNavigationBarDivider == null) {
        break missingId;
      }

      // The root itself is not looked up; casting here throws ClassCastException if rootView is
      // not a RelativeLayout.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.statusBarBackground;
      View statusBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (statusBarBackground == null) {
        break missingId;
      }

      return new ReadidActivityBaseBinding((RelativeLayout) rootView, fragmentContainer,
          leftNavigationBarBackground, leftNavigationBarDivider, navigationBarBackground,
          navigationBarDivider, rightNavigationBarBackground, rightNavigationBarDivider, root,
          statusBarBackground);
    }
    // Reached only via break; the resource name turns the numeric ID into a readable one for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
