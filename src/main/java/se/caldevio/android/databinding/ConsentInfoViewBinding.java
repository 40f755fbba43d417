/*
 * Binds R.layout.consent_info_view, a LinearLayout root with a button and a separator view.
 * inflate builds the tree and passes it to bind, which finds both children by id and throws a
 * NullPointerException naming the first missing one.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.consent_info_view. Every field is set once
 * and is never null.
 */
public final class ConsentInfoViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  /**
   * Typed as plain View, so no subtype methods are available without a cast.
   */
  @NonNull
  public final View separator;

  private ConsentInfoViewBinding(@NonNull LinearLayout rootView, @NonNull Button button, @NonNull View separator) {
    this.rootView = rootView;
    this.button = button;
    this.separator = separator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsentInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConsentInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.consent_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConsentInfoViewBinding bind(@NonNull View rootView) {
    int id;
    // If button is missing the break comes before separator is looked up, so the message names
    // button.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ConsentInfoViewBinding((LinearLayout) rootView, button, separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
