/*
 * Binds the view_holder_screen_button layout to typed fields. inflate() builds the view tree and
 * then delegates to bind(), which finds the single ScreenButton child and wraps it together with
 * the FrameLayout root. A missing child fails at bind time with the resource name of the absent
 * ID.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;
import se.caldevio.android.kotlin.screen.ui.view.ScreenButton;

public final class ViewHolderScreenButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ScreenButton screenButton;

  private ViewHolderScreenButtonBinding(@NonNull FrameLayout rootView,
      @NonNull ScreenButton screenButton) {
    this.rootView = rootView;
    this.screenButton = screenButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderScreenButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderScreenButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the parent only supplies layout params. Attaching is done by
    // hand below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_holder_screen_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderScreenButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.screen_button;
      // The search covers the root's descendants, not the root itself, and yields null when the ID
      // is absent.
      ScreenButton screenButton = ViewBindings.findChildViewById(rootView, id);
      if (screenButton == null) {
        break missingId;
      }

      return new ViewHolderScreenButtonBinding((FrameLayout) rootView, screenButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
