/*
 * Holds the text_field layout's LinearLayout root together with its TextInputLayout and
 * TextInputEditText children. inflate creates the layout, optionally attaches it to a parent, and
 * passes the root to bind. bind finds both children by ID before building the holder, and
 * otherwise throws naming the missing ID.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import se.caldevio.android.R;

public final class TextFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText editTextTextField;

  @NonNull
  public final TextInputLayout textInputLayout;

  private TextFieldBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText editTextTextField, @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.editTextTextField = editTextTextField;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the return value as the LinearLayout root rather than parent.
    // attachToParent true requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.text_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextFieldBinding bind(@NonNull View rootView) {
    int id;
    // edit_text_text_field is checked before text_input_layout, so when both are missing the error
    // names edit_text_text_field.
    missingId: {
      id = R.id.edit_text_text_field;
      TextInputEditText editTextTextField = ViewBindings.findChildViewById(rootView, id);
      if (editTextTextField == null) {
        break missingId;
      }

      id = R.id.text_input_layout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new TextFieldBinding((LinearLayout) rootView, editTextTextField, textInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
