/*
 * Binds fragment_survey, a LinearLayout root with two plain Views, a Button and two FrameLayouts.
 * Both inflate overloads lead into bind, which checks the five children in field order and throws
 * on the first one missing. The binding only stores references and sets no listeners or focus.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.fragment_survey. Every field is set once
 * and is never null.
 */
public final class FragmentSurveyBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; it is the view that was passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final View dummyFocus;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final FrameLayout nextButtonLayout;

  @NonNull
  public final FrameLayout nodeFragment;

  private FragmentSurveyBinding(@NonNull LinearLayout rootView, @NonNull View divider, @NonNull View dummyFocus, @NonNull Button nextButton, @NonNull FrameLayout nextButtonLayout, @NonNull FrameLayout nodeFragment) {
    this.rootView = rootView;
    this.divider = divider;
    this.dummyFocus = dummyFocus;
    this.nextButton = nextButton;
    this.nextButtonLayout = nextButtonLayout;
    this.nodeFragment = nodeFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, which leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout root. The addView below
    // does the attaching and throws if parent is null.
    View root = inflater.inflate(R.layout.fragment_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSurveyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dummyFocus;
      // divider and dummyFocus are typed as plain View, so any view class with these ids passes.
      // The typed lookups below can instead fail with ClassCastException.
      View dummyFocus = ViewBindings.findChildViewById(rootView, id);
      if (dummyFocus == null) {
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

      id = R.id.nodeFragment;
      FrameLayout nodeFragment = ViewBindings.findChildViewById(rootView, id);
      if (nodeFragment == null) {
        break missingId;
      }

      // Throws ClassCastException if the root given to bind is not a LinearLayout.
      return new FragmentSurveyBinding((LinearLayout) rootView, divider, dummyFocus, nextButton, nextButtonLayout, nodeFragment);
    }
    // For example, if nextButtonLayout is absent, the first three lookups succeed, id is
    // R.id.nextButtonLayout, and nodeFragment is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
