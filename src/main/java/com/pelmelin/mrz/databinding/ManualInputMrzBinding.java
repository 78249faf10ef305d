/*
 * Gives typed access to the fifteen views of the MRZ manual input screen, held under a
 * RelativeLayout root. They come in groups: an EditText per field, a label TextView and an error
 * TextView beside it, plus two RelativeLayout containers and one Button. inflate builds the tree
 * from readid_fragment_manual_input_mrz and hands it to bind. bind resolves each view from the
 * root in field order and throws on the first one missing. Instances exist only through these two
 * methods, so all fields are non-null once one is returned.
 */
package com.pelmelin.mrz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.mrz.R;

public final class ManualInputMrzBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnXDateOfBirth;

  @NonNull
  public final EditText etDateOfBirth;

  @NonNull
  public final EditText etDateOfExpiry;

  @NonNull
  public final EditText etDocumentNumber;

  @NonNull
  public final EditText etMRZ;

  /**
   * Found from the root like every other field, not searched inside; bind therefore does not
   * depend on which container holds which view.
   */
  @NonNull
  public final RelativeLayout rlBACFields;

  @NonNull
  public final RelativeLayout rlMRZFields;

  /**
   * Label and error views for the same field share one type, so the compiler cannot catch a swap
   * between them in bind or the constructor.
   */
  @NonNull
  public final TextView tvDateOfBirth;

  @NonNull
  public final TextView tvDateOfBirthError;

  @NonNull
  public final TextView tvDateOfExpiry;

  @NonNull
  public final TextView tvDateOfExpiryError;

  @NonNull
  public final TextView tvDocumentNumber;

  @NonNull
  public final TextView tvDocumentNumberError;

  @NonNull
  public final TextView tvMRZ;

  @NonNull
  public final TextView tvMRZError;

  /**
   * Private so field values come only from bind, which passes them in this parameter order; many
   * parameters share a type, so reordering one side silently wires the wrong view to a field.
   */
  private ManualInputMrzBinding(@NonNull RelativeLayout rootView, @NonNull Button btnXDateOfBirth,
      @NonNull EditText etDateOfBirth, @NonNull EditText etDateOfExpiry,
      @NonNull EditText etDocumentNumber, @NonNull EditText etMRZ,
      @NonNull RelativeLayout rlBACFields, @NonNull RelativeLayout rlMRZFields,
      @NonNull TextView tvDateOfBirth, @NonNull TextView tvDateOfBirthError,
      @NonNull TextView tvDateOfExpiry, @NonNull TextView tvDateOfExpiryError,
      @NonNull TextView tvDocumentNumber, @NonNull TextView tvDocumentNumberError,
      @NonNull TextView tvMRZ, @NonNull TextView tvMRZError) {
    this.rootView = rootView;
    this.btnXDateOfBirth = btnXDateOfBirth;
    this.etDateOfBirth = etDateOfBirth;
    this.etDateOfExpiry = etDateOfExpiry;
    this.etDocumentNumber = etDocumentNumber;
    this.etMRZ = etMRZ;
    this.rlBACFields = rlBACFields;
    this.rlMRZFields = rlMRZFields;
    this.tvDateOfBirth = tvDateOfBirth;
    this.tvDateOfBirthError = tvDateOfBirthError;
    this.tvDateOfExpiry = tvDateOfExpiry;
    this.tvDateOfExpiryError = tvDateOfExpiryError;
    this.tvDocumentNumber = tvDocumentNumber;
    this.tvDocumentNumberError = tvDocumentNumberError;
    this.tvMRZ = tvMRZ;
    this.tvMRZError = tvMRZError;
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
  public static ManualInputMrzBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so parent only lends layout params; addView then attaches manually, and
    // a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.readid_fragment_manual_input_mrz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualInputMrzBinding bind(@NonNull View rootView) {
    int id;
    // Fifteen lookups run in field order and id is reassigned before each one, so a break leaves
    // it naming the first missing view; if only tvMRZ is absent, the error names tvMRZ and
    // tvMRZError is never checked.
    missingId: {
      id = R.id.btnXDateOfBirth;
      // The found view is cast to the declared type, so a view with this id of a different class
      // throws ClassCastException instead of breaking out.
      Button btnXDateOfBirth = ViewBindings.findChildViewById(rootView, id);
      if (btnXDateOfBirth == null) {
        break missingId;
      }

      id = R.id.etDateOfBirth;
      EditText etDateOfBirth = ViewBindings.findChildViewById(rootView, id);
      if (etDateOfBirth == null) {
        break missingId;
      }

      id = R.id.etDateOfExpiry;
      EditText etDateOfExpiry = ViewBindings.findChildViewById(rootView, id);
      if (etDateOfExpiry == null) {
        break missingId;
      }

      id = R.id.etDocumentNumber;
      EditText etDocumentNumber = ViewBindings.findChildViewById(rootView, id);
      if (etDocumentNumber == null) {
        break missingId;
      }

      id = R.id.etMRZ;
      EditText etMRZ = ViewBindings.findChildViewById(rootView, id);
      if (etMRZ == null) {
        break missingId;
      }

      id = R.id.rlBACFields;
      // A missing container is reported like any other view; the lookups after it are skipped.
      RelativeLayout rlBACFields = ViewBindings.findChildViewById(rootView, id);
      if (rlBACFields == null) {
        break missingId;
      }

      id = R.id.rlMRZFields;
      RelativeLayout rlMRZFields = ViewBindings.findChildViewById(rootView, id);
      if (rlMRZFields == null) {
        break missingId;
      }

      id = R.id.tvDateOfBirth;
      TextView tvDateOfBirth = ViewBindings.findChildViewById(rootView, id);
      if (tvDateOfBirth == null) {
        break missingId;
      }

      id = R.id.tvDateOfBirthError;
      TextView tvDateOfBirthError = ViewBindings.findChildViewById(rootView, id);
      if (tvDateOfBirthError == null) {
        break missingId;
      }

      id = R.id.tvDateOfExpiry;
      TextView tvDateOfExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvDateOfExpiry == null) {
        break missingId;
      }

      id = R.id.tvDateOfExpiryError;
      TextView tvDateOfExpiryError = ViewBindings.findChildViewById(rootView, id);
      if (tvDateOfExpiryError == null) {
        break missingId;
      }

      id = R.id.tvDocumentNumber;
      TextView tvDocumentNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentNumber == null) {
        break missingId;
      }

      id = R.id.tvDocumentNumberError;
      TextView tvDocumentNumberError = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentNumberError == null) {
        break missingId;
      }

      id = R.id.tvMRZ;
      TextView tvMRZ = ViewBindings.findChildViewById(rootView, id);
      if (tvMRZ == null) {
        break missingId;
      }

      id = R.id.tvMRZError;
      TextView tvMRZError = ViewBindings.findChildViewById(rootView, id);
      if (tvMRZError == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout, so another root type throws ClassCastException; the
      // argument order must match the constructor's parameter list.
      return new ManualInputMrzBinding((RelativeLayout) rootView, btnXDateOfBirth, etDateOfBirth,
          etDateOfExpiry, etDocumentNumber, etMRZ, rlBACFields, rlMRZFields, tvDateOfBirth,
          tvDateOfBirthError, tvDateOfExpiry, tvDateOfExpiryError, tvDocumentNumber,
          tvDocumentNumberError, tvMRZ, tvMRZError);
    }
    // Reached only through a break; names the missing view by resource name in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
