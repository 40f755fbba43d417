/*
 * Binds fragment_flex_schedule_day, a FrameLayout root, to a RecyclerView and a nested
 * FrameLayout. The inflate overloads produce the view tree and delegate to bind, which either
 * returns a complete binding or throws naming the missing id.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Typed view references for R.layout.fragment_flex_schedule_day, rooted at a FrameLayout.
 * Construction fails rather than leave any field null.
 */
public final class FragmentFlexScheduleDayBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view passed to bind, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout scheduleScreenContainer;

  private FragmentFlexScheduleDayBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull FrameLayout scheduleScreenContainer) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.scheduleScreenContainer = scheduleScreenContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFlexScheduleDayBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is left unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFlexScheduleDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so root is the layout root rather than parent. Attaching follows
    // separately and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_flex_schedule_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFlexScheduleDayBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; after a break, id names the first view that was absent.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scheduleScreenContainer;
      FrameLayout scheduleScreenContainer = ViewBindings.findChildViewById(rootView, id);
      if (scheduleScreenContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the view given to bind is not a FrameLayout.
      return new FragmentFlexScheduleDayBinding((FrameLayout) rootView, recyclerView,
          scheduleScreenContainer);
    }
    // For a missing recyclerView, the message reads "Missing required view with ID: " followed by
    // a package:id/recyclerView resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
