/*
 * Binds the views of R.layout.activity_flex: both inflate overloads build the tree and hand its
 * root to bind, which looks up seven children by id and passes them with the root to the private
 * constructor. The root ConstraintLayout is stored twice, as rootView and as flexContainer, so
 * getRoot() and flexContainer return the same object. If any child is absent, bind throws a
 * NullPointerException naming that id instead of returning a partial binding.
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

import com.google.android.material.bottomnavigation.BottomNavigationView;

import se.caldevio.android.R;

/**
 * Typed view references for R.layout.activity_flex, rooted at the ConstraintLayout flexContainer.
 * Construction fails rather than leave any field null.
 */
public final class ActivityFlexBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final View edgeToEdgeTopView;

  /**
   * Not looked up: bind assigns the root view itself here, so it cannot be missing and always
   * equals getRoot().
   */
  @NonNull
  public final ConstraintLayout flexContainer;

  @NonNull
  public final FrameLayout fragmentContent;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ProgressBar topProgressBar;

  /**
   * Private so that bind is the only way to create an instance; the arguments arrive already
   * checked for null.
   */
  private ActivityFlexBinding(@NonNull ConstraintLayout rootView, @NonNull BottomNavigationView bottomNavigation,
      @NonNull View edgeToEdgeTopView,
      @NonNull ConstraintLayout flexContainer,
      @NonNull FrameLayout fragmentContent,
      @NonNull FrameLayout loadingOverlay,
      @NonNull ProgressBar progressBar,
      @NonNull Toolbar toolbar,
      @NonNull ProgressBar topProgressBar) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.edgeToEdgeTopView = edgeToEdgeTopView;
    this.flexContainer = flexContainer;
    this.fragmentContent = fragmentContent;
    this.loadingOverlay = loadingOverlay;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.topProgressBar = topProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFlexBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFlexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, though parent still supplies layout params;
    // attaching, if asked, is done by addView next, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_flex, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFlexBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order; after a break, id names the first view that was absent.
    missingId: {
      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.edgeToEdgeTopView;
      View edgeToEdgeTopView = ViewBindings.findChildViewById(rootView, id);
      if (edgeToEdgeTopView == null) {
        break missingId;
      }

      // Taken from rootView with a cast and no lookup, so id is not changed here and a later break
      // still reports the child that was missing.
      ConstraintLayout flexContainer = (ConstraintLayout) rootView;

      id = R.id.fragmentContent;
      FrameLayout fragmentContent = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContent == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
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

      // rootView is cast again for the rootView field; reaching this line means all seven lookups
      // returned non-null.
      return new ActivityFlexBinding((ConstraintLayout) rootView, bottomNavigation, edgeToEdgeTopView, flexContainer, fragmentContent, loadingOverlay, progressBar, toolbar, topProgressBar);
    }
    // getResourceName turns the int id into its resource name, so a missing toolbar gives a
    // message ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
