/*
 * Binds the views of R.layout.activity_screen to typed fields. inflate turns the layout into a
 * view tree and hands its root to bind, which finds six children by id in field order and builds
 * the binding only if all exist, otherwise throwing a NullPointerException that names the first
 * missing id.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.activity_screen. Every field is set once
 * and is never null.
 */
public final class ActivityScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by id during bind, not taken from the root; the root is a FrameLayout, so this is a
   * different view.
   */
  @NonNull
  public final ConstraintLayout activityMain;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final View edgeToEdgeTopView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View toolbarDivider;

  private ActivityScreenBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout activityMain, @NonNull FrameLayout container, @NonNull View edgeToEdgeTopView, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar, @NonNull View toolbarDivider) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.container = container;
    this.edgeToEdgeTopView = edgeToEdgeTopView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.toolbarDivider = toolbarDivider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; when attachToParent is true, addView below adds root to
    // parent, which must then be non-null.
    View root = inflater.inflate(R.layout.activity_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScreenBinding bind(@NonNull View rootView) {
    int id;
    // On any null lookup the break leaves the block with id still set to that lookup's id, which
    // the throw below reports.
    missingId: {
      id = R.id.activityMain;
      ConstraintLayout activityMain = ViewBindings.findChildViewById(rootView, id);
      if (activityMain == null) {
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

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarDivider;
      View toolbarDivider = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDivider == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast requires the layout root to be a
      // FrameLayout.
      return new ActivityScreenBinding((FrameLayout) rootView, activityMain, container, edgeToEdgeTopView, progressBar, toolbar, toolbarDivider);
    }
    // For example, a missing toolbarDivider yields a message whose name ends in id/toolbarDivider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
