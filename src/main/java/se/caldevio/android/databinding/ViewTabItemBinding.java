/*
 * Binds one tab item, a LinearLayout root holding a BadgeView and the tab's TextView. inflate
 * creates the tree and passes its root to bind, which looks both children up by id and throws if
 * either is missing, so a built binding always has both views.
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
import se.caldevio.android.kotlin.screen.ui.view.BadgeView;

/**
 * Holds typed references to the views of R.layout.view_tab_item. Every field is set once
 * and is never null.
 */
public final class ViewTabItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BadgeView tabItemBadge;

  @NonNull
  public final TextView tabItemText;

  private ViewTabItemBinding(@NonNull LinearLayout rootView, @NonNull BadgeView tabItemBadge, @NonNull TextView tabItemText) {
    this.rootView = rootView;
    this.tabItemBadge = tabItemBadge;
    this.tabItemText = tabItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching. The attach happens below only when asked
    // for, so the root handed to bind is the tab item itself.
    View root = inflater.inflate(R.layout.view_tab_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTabItemBinding bind(@NonNull View rootView) {
    int id;
    // tabItemBadge is checked before tabItemText, so it is the one named when both are absent.
    missingId: {
      id = R.id.tabItemBadge;
      BadgeView tabItemBadge = ViewBindings.findChildViewById(rootView, id);
      if (tabItemBadge == null) {
        break missingId;
      }

      id = R.id.tabItemText;
      TextView tabItemText = ViewBindings.findChildViewById(rootView, id);
      if (tabItemText == null) {
        break missingId;
      }

      // This throws a ClassCastException when the layout root is not a LinearLayout.
      return new ViewTabItemBinding((LinearLayout) rootView, tabItemBadge, tabItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
