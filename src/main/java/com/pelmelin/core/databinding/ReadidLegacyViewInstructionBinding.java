/*
 * Binds the instruction view layout, which has no root of its own: its instruction canvas and the
 * top and bottom tip texts are added straight into a caller-supplied parent. inflate therefore
 * requires a parent, and the parent itself becomes the binding's root.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelmelin.core.R;
import com.pelmelin.core.legacy.animations.InstructionViewCanvas;

import androidx.viewbinding.ViewBindings;

public final class ReadidLegacyViewInstructionBinding {
  /**
   * Holds the parent passed to inflate or the view passed to bind, not a view created by this
   * layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final InstructionViewCanvas instructionCanvas;

  @NonNull
  public final TextView tvBottomTip;

  @NonNull
  public final TextView tvTopTip;

  private ReadidLegacyViewInstructionBinding(@NonNull View rootView,
      @NonNull InstructionViewCanvas instructionCanvas, @NonNull TextView tvBottomTip,
      @NonNull TextView tvTopTip) {
    this.rootView = rootView;
    this.instructionCanvas = instructionCanvas;
    this.tvBottomTip = tvBottomTip;
    this.tvTopTip = tvTopTip;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidLegacyViewInstructionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A merge layout cannot be inflated without a parent, so a null parent is rejected up front
    // with a clear message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The layout is a merge layout, so it is attached straight to the parent.
    inflater.inflate(R.layout.readid_legacy_view_instruction, parent);
    // Lookups search the whole parent, so the children just added are found by their IDs.
    return bind(parent);
  }

  @NonNull
  public static ReadidLegacyViewInstructionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.instructionCanvas;
      InstructionViewCanvas instructionCanvas =
          (InstructionViewCanvas) ViewBindings.findChildViewById(rootView, id);
      if (instructionCanvas == null) {
        break missingId;
      }

      id = R.id.tvBottomTip;
      TextView tvBottomTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBottomTip == null) {
        break missingId;
      }

      id = R.id.tvTopTip;
      TextView tvTopTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTopTip == null) {
        break missingId;
      }

      // rootView is stored uncast since it is whatever container the merged children were added
      // to.
      return new ReadidLegacyViewInstructionBinding(rootView, instructionCanvas, tvBottomTip,
          tvTopTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
