/*
 * Gives typed access to the four views of the CAN manual input screen: one EditText and three
 * TextViews under a RelativeLayout root. inflate builds the tree from
 * readid_fragment_manual_input_can and passes it to bind. bind resolves each view by id and throws
 * on the first one missing, so every returned instance has all fields set.
 */
package com.pelmelin.mrz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.mrz.R;

public final class ManualInputCanBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText etCAN;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvCAN;

  @NonNull
  public final TextView tvCANError;

  private ManualInputCanBinding(@NonNull RelativeLayout rootView, @NonNull EditText etCAN,
      @NonNull TextView tvAbout, @NonNull TextView tvCAN, @NonNull TextView tvCANError) {
    this.rootView = rootView;
    this.etCAN = etCAN;
    this.tvAbout = tvAbout;
    this.tvCAN = tvCAN;
    this.tvCANError = tvCANError;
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
  public static ManualInputCanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; with attachToParent true a null parent makes
    // addView throw NullPointerException.
    View root = inflater.inflate(R.layout.readid_fragment_manual_input_can, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualInputCanBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run etCAN, tvAbout, tvCAN, tvCANError; since id is set before each, the first absent
    // one ends the block with id still naming it.
    missingId: {
      id = R.id.etCAN;
      // The result is cast to the declared type, so a view with this id that is not an EditText
      // throws ClassCastException rather than returning null.
      EditText etCAN = ViewBindings.findChildViewById(rootView, id);
      if (etCAN == null) {
        break missingId;
      }

      id = R.id.tvAbout;
      TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tvCAN;
      TextView tvCAN = ViewBindings.findChildViewById(rootView, id);
      if (tvCAN == null) {
        break missingId;
      }

      id = R.id.tvCANError;
      TextView tvCANError = ViewBindings.findChildViewById(rootView, id);
      if (tvCANError == null) {
        break missingId;
      }

      // Assumes the layout's root is a RelativeLayout; another root type throws
      // ClassCastException.
      return new ManualInputCanBinding((RelativeLayout) rootView, etCAN, tvAbout, tvCAN,
          tvCANError);
    }
    // Runs only after a break and reports the missing view by resource name, for example the name
    // of tvCANError if only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
