/*
 * Gives typed access to the views of the document selection screen so callers need no repeated
 * lookups. inflate builds the view tree from readid_fragment_document_selection and hands it to
 * bind. bind resolves each required child by id in a fixed order and throws if any is absent, so a
 * returned instance always has every field set. The header child is not kept as a raw View but
 * wrapped in its own ReadidHeaderContainerBinding, through which its inner views are reached.
 */
package com.pelmelin.mrz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.components.ReadIDTitleTextView;
import com.pelmelin.core.databinding.ReadidHeaderContainerBinding;
import com.pelmelin.mrz.R;

public final class DocumentSelectionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final ReadidHeaderContainerBinding header;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final ReadIDTitleTextView tvTitle;

  private DocumentSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonContainer, @NonNull ReadidHeaderContainerBinding header,
      @NonNull ScrollView scrollView, @NonNull TextView tvText, @NonNull ReadIDTitleTextView tvTitle) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.header = header;
    this.scrollView = scrollView;
    this.tvText = tvText;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public static DocumentSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so parent only supplies layout params, then attaches by hand; when
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.readid_fragment_document_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentSelectionBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break leaves it naming the first missing view in
    // this order: buttonContainer, header, scrollView, tvText, tvTitle.
    missingId: {
      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header's own children are checked inside ReadidHeaderContainerBinding.bind, so a
      // failure there comes from that class rather than from this block.
      ReadidHeaderContainerBinding binding_header = ReadidHeaderContainerBinding.bind(header);

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      ReadIDTitleTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DocumentSelectionBinding((LinearLayout) rootView, buttonContainer, binding_header,
          scrollView, tvText, tvTitle);
    }
    // Reached only through a break; turns the id into its resource name so the exception names the
    // missing view instead of returning a partly filled binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
