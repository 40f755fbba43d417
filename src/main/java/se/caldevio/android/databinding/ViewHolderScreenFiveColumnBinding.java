/*
 * Binds a screen row whose layout root is itself a FiveColumnView. There are no child views to
 * look up, so bind only casts the root and stores it twice, once as the ViewBinding root and once
 * as the named field. Unlike the sibling bindings, bind never reports a missing view.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import se.caldevio.android.kotlin.screen.ui.view.fivecolumn.FiveColumnView;
import se.caldevio.android.R;

public final class ViewHolderScreenFiveColumnBinding implements ViewBinding {
  @NonNull
  private final FiveColumnView rootView;

  /**
   * This is the same object as rootView.
   */
  @NonNull
  public final FiveColumnView fiveColumnView;

  private ViewHolderScreenFiveColumnBinding(@NonNull FiveColumnView rootView,
      @NonNull FiveColumnView fiveColumnView) {
    this.rootView = rootView;
    this.fiveColumnView = fiveColumnView;
  }

  @Override
  @NonNull
  public FiveColumnView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderScreenFiveColumnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderScreenFiveColumnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand only when attachToParent is set, so bind
    // always receives the FiveColumnView itself.
    View root = inflater.inflate(R.layout.view_holder_screen_five_column, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderScreenFiveColumnBinding bind(@NonNull View rootView) {
    // The row view is the layout's root, so it is bound to itself.
    FiveColumnView fiveColumnView = (FiveColumnView) rootView;
    return new ViewHolderScreenFiveColumnBinding(fiveColumnView, fiveColumnView);
  }
}
