/*
 * Binds the bottom sheet layout, whose root RelativeLayout serves as the sheet itself and holds a
 * drag handle, a close button and a content frame. Both inflate overloads funnel into bind, which
 * checks each child by ID and throws if any is absent.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.pelmelin.core.R;

import androidx.viewbinding.ViewBindings;

public final class ReadidBottomsheetLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind casts the root rather than searching for it.
   */
  @NonNull
  public final RelativeLayout bottomSheet;

  @NonNull
  public final BottomSheetDragHandleView dragHandle;

  @NonNull
  public final ImageButton ibClose;

  @NonNull
  public final FrameLayout svContent;

  private ReadidBottomsheetLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomSheet, @NonNull BottomSheetDragHandleView dragHandle,
      @NonNull ImageButton ibClose, @NonNull FrameLayout svContent) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.dragHandle = dragHandle;
    this.ibClose = ibClose;
    this.svContent = svContent;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidBottomsheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params; attaching happens below, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.readid_bottomsheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidBottomsheetLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException ahead of any missing-ID error.
      RelativeLayout bottomSheet = (RelativeLayout) rootView;

      // Children are checked in the order drag handle, close button, content frame, and id keeps
      // the ID of the first one not found.
      id = R.id.dragHandle;
      BottomSheetDragHandleView dragHandle =
          (BottomSheetDragHandleView) ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.ibClose;
      ImageButton ibClose = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (ibClose == null) {
        break missingId;
      }

      id = R.id.svContent;
      FrameLayout svContent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (svContent == null) {
        break missingId;
      }

      return new ReadidBottomsheetLayoutBinding((RelativeLayout) rootView, bottomSheet, dragHandle,
          ibClose, svContent);
    }
    // Reached only after a break; reports the first absent view by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
