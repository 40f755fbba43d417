/*
 * Gives typed access to the views of the picker-input layout. `inflate` adds the layout's views to
 * the caller's parent and then binds that parent. `bind` looks up six child views by id and builds
 * the binding only when all of them are found. Otherwise it throws, naming the missing id. All
 * fields are final and set once by the private constructor.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import se.caldevio.android.R;

public final class ViewPickerInputBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ImageView expandImage;

  @NonNull
  public final ConstraintLayout parentView;

  @NonNull
  public final TextInputEditText pickerEditText;

  @NonNull
  public final TextView pickerLabel;

  private ViewPickerInputBinding(@NonNull View rootView, @NonNull View bottomLine,
      @NonNull TextView errorMessage, @NonNull ImageView expandImage,
      @NonNull ConstraintLayout parentView, @NonNull TextInputEditText pickerEditText,
      @NonNull TextView pickerLabel) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.errorMessage = errorMessage;
    this.expandImage = expandImage;
    this.parentView = parentView;
    this.pickerEditText = pickerEditText;
    this.pickerLabel = pickerLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    // After `inflate`, this is the caller's parent, not a newly created view.
    return rootView;
  }

  @NonNull
  public static ViewPickerInputBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // `@NonNull` is not checked at runtime, so a null parent fails here under the name "parent"
    // instead of somewhere inside inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no `attachToRoot` flag, the inflated views are attached to
    // `parent`, so the lookup runs on `parent` itself.
    inflater.inflate(R.layout.view_picker_input, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewPickerInputBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    // Any `break` skips the `return` and falls through to the `throw` below. Because lookups run
    // in this fixed order, when several views are missing only the first one, starting from
    // `bottomLine`, is reported.
    missingId: {
      id = R.id.bottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.expandImage;
      ImageView expandImage = ViewBindings.findChildViewById(rootView, id);
      if (expandImage == null) {
        break missingId;
      }

      id = R.id.parentView;
      ConstraintLayout parentView = ViewBindings.findChildViewById(rootView, id);
      if (parentView == null) {
        break missingId;
      }

      id = R.id.pickerEditText;
      TextInputEditText pickerEditText = ViewBindings.findChildViewById(rootView, id);
      if (pickerEditText == null) {
        break missingId;
      }

      id = R.id.pickerLabel;
      TextView pickerLabel = ViewBindings.findChildViewById(rootView, id);
      if (pickerLabel == null) {
        break missingId;
      }

      return new ViewPickerInputBinding(rootView, bottomLine, errorMessage, expandImage, parentView,
          pickerEditText, pickerLabel);
    }
    // `getResourceName` turns the numeric id into its full `package:type/entry` name, which makes
    // the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
