/*
 * Gives typed access to the two children of the VIZ animation screen under a ConstraintLayout
 * root. inflate builds the tree from readid_fragment_viz_animation and passes it to bind. bind
 * first finds the header view and wraps it in ReadidHeaderContainerBinding, then finds the
 * InstructionViewVIZ child. If either is missing it throws, so a returned binding always holds
 * both.
 */
package com.pelmelin.mrz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.databinding.ReadidHeaderContainerBinding;
import com.pelmelin.mrz.R;
import com.pelmelin.mrz.animations.InstructionViewVIZ;

public final class VizAnimationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ReadidHeaderContainerBinding header;

  /**
   * Looked up under R.id.instruction_view; the field name and the id name differ, so search for
   * the id when tracing this view in the layout.
   */
  @NonNull
  public final InstructionViewVIZ instructionView;

  private VizAnimationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ReadidHeaderContainerBinding header,
      @NonNull InstructionViewVIZ instructionView) {
    this.rootView = rootView;
    this.header = header;
    this.instructionView = instructionView;
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static VizAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; with attachToParent true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.readid_fragment_viz_animation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VizAnimationBinding bind(@NonNull View rootView) {
    int id;
    // Header is looked up first, so when both views are absent the error names header.
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Checks of the header's own children happen inside this call, so a failure there is raised
      // by that class, not by this block.
      ReadidHeaderContainerBinding binding_header = ReadidHeaderContainerBinding.bind(header);

      id = R.id.instruction_view;
      InstructionViewVIZ instructionView = ViewBindings.findChildViewById(rootView, id);
      if (instructionView == null) {
        break missingId;
      }

      // Assumes the layout's root is a ConstraintLayout; another type throws ClassCastException.
      return new VizAnimationBinding((ConstraintLayout) rootView, binding_header, instructionView);
    }
    // Reached only on a break; puts the missing view's resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
