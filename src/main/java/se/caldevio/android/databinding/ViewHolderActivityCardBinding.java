/*
 * Binds view_holder_activity_card, a FrameLayout root with a LinearLayout, a CardView, a nested
 * FrameLayout and a TextView. Both inflate overloads end in bind, which finds each child by id and
 * either builds the binding or throws naming the first missing one.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.view_holder_activity_card. Every field is set once
 * and is never null.
 */
public final class ViewHolderActivityCardBinding implements ViewBinding {
  /**
   * getRoot returns this; it is the view handed to bind, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout cardParent;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final FrameLayout mainlayout;

  @NonNull
  public final TextView unreadBadge;

  private ViewHolderActivityCardBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout cardParent, @NonNull CardView cardView, @NonNull FrameLayout mainlayout, @NonNull TextView unreadBadge) {
    this.rootView = rootView;
    this.cardParent = cardParent;
    this.cardView = cardView;
    this.mainlayout = mainlayout;
    this.unreadBadge = unreadBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderActivityCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so nothing is attached and the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderActivityCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so root is the layout root, not parent. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_holder_activity_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderActivityCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cardParent;
      LinearLayout cardParent = ViewBindings.findChildViewById(rootView, id);
      if (cardParent == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.mainlayout;
      // Because the search skips rootView itself, mainlayout must be a descendant; a root carrying
      // this id would not satisfy the lookup.
      FrameLayout mainlayout = ViewBindings.findChildViewById(rootView, id);
      if (mainlayout == null) {
        break missingId;
      }

      id = R.id.unreadBadge;
      TextView unreadBadge = ViewBindings.findChildViewById(rootView, id);
      if (unreadBadge == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a FrameLayout.
      return new ViewHolderActivityCardBinding((FrameLayout) rootView, cardParent, cardView, mainlayout, unreadBadge);
    }
    // For example, with cardParent, cardView and mainlayout found but no unreadBadge, id is
    // R.id.unreadBadge and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
