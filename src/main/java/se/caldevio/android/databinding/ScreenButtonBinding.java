/*
 * Binds screen_button, whose FrameLayout root holds a LinearLayout, two ImageViews and a TextView.
 * inflate builds the tree, and bind resolves the four views by id. bind returns the binding only
 * when all of them exist and fails on the first gap.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.screen_button. Every field is set once
 * and is never null.
 */
public final class ScreenButtonBinding implements ViewBinding {
  /**
   * Returned from getRoot typed as FrameLayout; it is the view bind received.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView buttonImageEnd;

  @NonNull
  public final ImageView buttonImageStart;

  @NonNull
  public final LinearLayout buttonParent;

  @NonNull
  public final TextView buttonText;

  private ScreenButtonBinding(@NonNull FrameLayout rootView, @NonNull ImageView buttonImageEnd, @NonNull ImageView buttonImageStart, @NonNull LinearLayout buttonParent, @NonNull TextView buttonText) {
    this.rootView = rootView;
    this.buttonImageEnd = buttonImageEnd;
    this.buttonImageStart = buttonImageStart;
    this.buttonParent = buttonParent;
    this.buttonText = buttonText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must attach getRoot() and supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root rather than parent, while parent still
    // shapes the root's layout params.
    View root = inflater.inflate(R.layout.screen_button, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenButtonBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order buttonImageEnd, buttonImageStart, buttonParent, buttonText. The
    // first one that returns null stops the block with id set to it.
    missingId: {
      id = R.id.buttonImageEnd;
      ImageView buttonImageEnd = ViewBindings.findChildViewById(rootView, id);
      if (buttonImageEnd == null) {
        break missingId;
      }

      id = R.id.buttonImageStart;
      ImageView buttonImageStart = ViewBindings.findChildViewById(rootView, id);
      if (buttonImageStart == null) {
        break missingId;
      }

      id = R.id.buttonParent;
      LinearLayout buttonParent = ViewBindings.findChildViewById(rootView, id);
      if (buttonParent == null) {
        break missingId;
      }

      id = R.id.buttonText;
      TextView buttonText = ViewBindings.findChildViewById(rootView, id);
      if (buttonText == null) {
        break missingId;
      }

      // ClassCastException is thrown here if rootView is not a FrameLayout.
      return new ScreenButtonBinding((FrameLayout) rootView, buttonImageEnd, buttonImageStart, buttonParent, buttonText);
    }
    // For example, a layout lacking buttonText gives a message ending in id/buttonText after the
    // other three lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
