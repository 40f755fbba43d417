/*
 * Holds typed references to the views of the activity_spring_details layout: a close button, a
 * container frame and a top edge view under a ConstraintLayout root. The inflate overloads create
 * the layout and pass its root to bind. bind looks up each required child by ID and builds the
 * holder only when all three are found; otherwise it throws, naming the first missing ID.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

public final class ActivitySpringDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final View edgeToEdgeTopView;

  private ActivitySpringDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeButton, @NonNull FrameLayout container,
      @NonNull View edgeToEdgeTopView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.container = container;
    this.edgeToEdgeTopView = edgeToEdgeTopView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySpringDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySpringDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes the inflater return the layout's own root rather
    // than parent, which is the view bind needs; parent only supplies layout params. Passing true
    // with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.activity_spring_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySpringDetailsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to the error path. id always holds the ID
    // last tried, so the message names the first missing view; for example, a layout without
    // closeButton fails before container is searched.
    missingId: {
      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.edgeToEdgeTopView;
      View edgeToEdgeTopView = ViewBindings.findChildViewById(rootView, id);
      if (edgeToEdgeTopView == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivitySpringDetailsBinding((ConstraintLayout) rootView, closeButton, container,
          edgeToEdgeTopView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
