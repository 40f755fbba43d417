/*
 * Binds the view_datetime_picker_input layout by inflating it straight into a required parent and
 * then binding that parent, so getRoot returns the caller's view. The binding exposes a
 * ConstraintLayout, a TextInputEditText for the value, label and error texts, an expand image and
 * a bottom line view. bind looks up six IDs in order and constructs the holder only when all are
 * present. Otherwise it throws with the resource name of the first one missing.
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

public final class ViewDatetimePickerInputBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final TextInputEditText dateTimeEditText;

  @NonNull
  public final TextView dateTimeLabel;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ImageView expandImage;

  /**
   * A child ConstraintLayout found by ID among the root's children, so it is a different view from
   * rootView, which is the parent passed in.
   */
  @NonNull
  public final ConstraintLayout parentView;

  private ViewDatetimePickerInputBinding(@NonNull View rootView, @NonNull View bottomLine,
      @NonNull TextInputEditText dateTimeEditText, @NonNull TextView dateTimeLabel,
      @NonNull TextView errorMessage, @NonNull ImageView expandImage,
      @NonNull ConstraintLayout parentView) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.dateTimeEditText = dateTimeEditText;
    this.dateTimeLabel = dateTimeLabel;
    this.errorMessage = errorMessage;
    this.expandImage = expandImage;
    this.parentView = parentView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDatetimePickerInputBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the message parent, since the layout has nowhere else to be attached.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Calling inflate with a root and no flag attaches the views to parent. bind(parent) then
    // searches among parent's children, including any it held before.
    inflater.inflate(R.layout.view_datetime_picker_input, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewDatetimePickerInputBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so breaking out reports it. For example, if errorMessage
    // is absent, bottomLine, dateTimeEditText and dateTimeLabel were found, and expandImage is
    // never searched.
    missingId: {
      id = R.id.bottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.dateTimeEditText;
      TextInputEditText dateTimeEditText = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeEditText == null) {
        break missingId;
      }

      id = R.id.dateTimeLabel;
      TextView dateTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeLabel == null) {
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

      return new ViewDatetimePickerInputBinding(rootView, bottomLine, dateTimeEditText, dateTimeLabel,
          errorMessage, expandImage, parentView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
