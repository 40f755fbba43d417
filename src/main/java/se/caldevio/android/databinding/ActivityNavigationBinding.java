/*
 * Binds the views of R.layout.activity_navigation, whose root is a FrameLayout. The inflate
 * overloads create the tree and both end in bind, which looks up ten children by id one after
 * another; the private constructor runs only when every lookup succeeds. On the first miss bind
 * throws a NullPointerException carrying that view's resource name, so callers never see a binding
 * with an absent view.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.activity_navigation. Every field is set once
 * and is never null.
 */
public final class ActivityNavigationBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(), which returns it as a FrameLayout rather than the
   * plain View that ViewBinding declares.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Held as a plain View, so callers get no subtype-specific methods without a cast.
   */
  @NonNull
  public final View bottomGradient;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final View divider;

  @NonNull
  public final View edgeToEdgeTopView;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final FrameLayout nextButtonLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar topProgressBar;

  /**
   * Private: instances come only from bind, which has checked every argument against null first.
   */
  private ActivityNavigationBinding(@NonNull FrameLayout rootView, @NonNull View bottomGradient, @NonNull FrameLayout container, @NonNull View divider, @NonNull View edgeToEdgeTopView, @NonNull FrameLayout loadingOverlay, @NonNull Button nextButton, @NonNull FrameLayout nextButtonLayout, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar, @NonNull ProgressBar topProgressBar) {
    this.rootView = rootView;
    this.bottomGradient = bottomGradient;
    this.container = container;
    this.divider = divider;
    this.edgeToEdgeTopView = edgeToEdgeTopView;
    this.loadingOverlay = loadingOverlay;
    this.nextButton = nextButton;
    this.nextButtonLayout = nextButtonLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.topProgressBar = topProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView below rather than by the inflater; a true value with a
    // null parent fails at that call.
    View root = inflater.inflate(R.layout.activity_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNavigationBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id first and breaks on null, so the throw after the block reports exactly
    // the view that was absent; if container is missing, for example, the lookups after it never
    // run.
    missingId: {
      id = R.id.bottomGradient;
      View bottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (bottomGradient == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.edgeToEdgeTopView;
      View edgeToEdgeTopView = ViewBindings.findChildViewById(rootView, id);
      if (edgeToEdgeTopView == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.nextButtonLayout;
      FrameLayout nextButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (nextButtonLayout == null) {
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

      id = R.id.topProgressBar;
      ProgressBar topProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (topProgressBar == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout, which throws ClassCastException if the layout root has
      // another type.
      return new ActivityNavigationBinding((FrameLayout) rootView, bottomGradient, container, divider, edgeToEdgeTopView, loadingOverlay, nextButton, nextButtonLayout, progressBar, toolbar, topProgressBar);
    }
    // getResourceName maps the int to a readable name, such as one ending in id/nextButton when
    // that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
