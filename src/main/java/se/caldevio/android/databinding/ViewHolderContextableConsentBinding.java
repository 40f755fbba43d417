/*
 * Binds view_holder_contextable_consent, a FrameLayout root holding one LinearLayout. bind
 * performs the only lookup; the inflate overloads just create the tree first.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.view_holder_contextable_consent. Every field is set once
 * and is never null.
 */
public final class ViewHolderContextableConsentBinding implements ViewBinding {
  /**
   * The root returned by getRoot, the same view that was passed to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout container;

  private ViewHolderContextableConsentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderContextableConsentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the result detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderContextableConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached so root is the layout root; if attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.view_holder_contextable_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderContextableConsentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      // A view with this id that is not a LinearLayout throws ClassCastException here instead of
      // breaking out.
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      return new ViewHolderContextableConsentBinding((FrameLayout) rootView, container);
    }
    // Only container can be missing, so id is R.id.container whenever this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
