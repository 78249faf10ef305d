/*
 * Gives typed access to the three children of the VIZ confirmation screen under a RelativeLayout
 * root. inflate builds the tree from readid_fragment_viz_confirmation and hands it to bind. bind
 * finds the header and wraps it in ReadidHeaderContainerBinding, then finds the RecyclerView and
 * the NestedScrollView. It throws on the first missing view, so a returned binding has all fields
 * set.
 */
package com.pelmelin.mrz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.databinding.ReadidHeaderContainerBinding;
import com.pelmelin.mrz.R;

public final class VizConfirmationBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ReadidHeaderContainerBinding header;

  /**
   * Looked up under R.id.recycler_view, whose name differs from the field's; search for that id
   * when tracing it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The id name scrollView resolves to a NestedScrollView here, while DocumentSelectionBinding
   * binds the same id name as a ScrollView; each type follows its own layout.
   */
  @NonNull
  public final NestedScrollView scrollView;

  private VizConfirmationBinding(@NonNull RelativeLayout rootView,
      @NonNull ReadidHeaderContainerBinding header, @NonNull RecyclerView recyclerView,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.header = header;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
  }

  @NonNull
  public RelativeLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static VizConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; with attachToParent true, a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.readid_fragment_viz_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VizConfirmationBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is header, recycler_view, scrollView; id is set before each, so a break leaves
    // it naming the first missing one.
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      ReadidHeaderContainerBinding binding_header = ReadidHeaderContainerBinding.bind(header);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Assumes a RelativeLayout root; any other root type throws ClassCastException.
      return new VizConfirmationBinding((RelativeLayout) rootView, binding_header, recyclerView,
          scrollView);
    }
    // Reached only on a break; the exception carries the missing view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
