/*
 * Binds picker_view, a LinearLayout root with a plain View and two TextViews. inflate delegates to
 * bind, which finds the three children by id and returns a binding or throws naming the first one
 * missing.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.picker_view. Every field is set once
 * and is never null.
 */
public final class PickerViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView valueTextView;

  private PickerViewBinding(@NonNull LinearLayout rootView, @NonNull View divider, @NonNull TextView titleTextView, @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.divider = divider;
    this.titleTextView = titleTextView;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root because attachToRoot is false. Attaching happens on the next lines
    // and requires a non-null parent.
    View root = inflater.inflate(R.layout.picker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickerViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.divider;
      // Searches below rootView only; if rootView is not a ViewGroup, nothing is found and the
      // message names divider.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the view handed to bind is not a LinearLayout.
      return new PickerViewBinding((LinearLayout) rootView, divider, titleTextView, valueTextView);
    }
    // id holds the id that failed, for example R.id.valueTextView when divider and titleTextView
    // were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
