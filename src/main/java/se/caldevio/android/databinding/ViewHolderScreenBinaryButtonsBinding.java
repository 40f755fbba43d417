/*
 * Binds the view_holder_screen_binary_buttons layout: a ConstraintLayout holding an error message
 * text, a guideline and leading and trailing buttons. inflate creates the layout, optionally
 * attaches it, and passes the root to bind. bind takes the root itself as binaryButtonsContainer,
 * then resolves the four children by ID in order. It builds the holder only if all four are found,
 * and otherwise throws with the first missing ID's name.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

public final class ViewHolderScreenBinaryButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, since bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout binaryButtonsContainer;

  @NonNull
  public final TextView binaryButtonsErrorMessage;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Button leadingButton;

  @NonNull
  public final Button trailingButton;

  private ViewHolderScreenBinaryButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout binaryButtonsContainer,
      @NonNull TextView binaryButtonsErrorMessage, @NonNull Guideline guideline,
      @NonNull Button leadingButton, @NonNull Button trailingButton) {
    this.rootView = rootView;
    this.binaryButtonsContainer = binaryButtonsContainer;
    this.binaryButtonsErrorMessage = binaryButtonsErrorMessage;
    this.guideline = guideline;
    this.leadingButton = leadingButton;
    this.trailingButton = trailingButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderScreenBinaryButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderScreenBinaryButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the ConstraintLayout root itself. A true attachToParent with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.view_holder_screen_binary_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderScreenBinaryButtonsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is the root cast directly, not a lookup, so no ID is involved and id is
      // first set by the search below. A root that is not a ConstraintLayout throws
      // ClassCastException before any child is checked.
      ConstraintLayout binaryButtonsContainer = (ConstraintLayout) rootView;

      id = R.id.binaryButtonsErrorMessage;
      TextView binaryButtonsErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (binaryButtonsErrorMessage == null) {
        break missingId;
      }

      // A Guideline is also a View, so it is found the same way as the visible children and must
      // be present too.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.leadingButton;
      Button leadingButton = ViewBindings.findChildViewById(rootView, id);
      if (leadingButton == null) {
        break missingId;
      }

      id = R.id.trailingButton;
      Button trailingButton = ViewBindings.findChildViewById(rootView, id);
      if (trailingButton == null) {
        break missingId;
      }

      return new ViewHolderScreenBinaryButtonsBinding((ConstraintLayout) rootView,
          binaryButtonsContainer, binaryButtonsErrorMessage, guideline, leadingButton,
          trailingButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
