/*
 * Binds the fragment_flex_flow layout, rooted at a FrameLayout, to four required child views. Both
 * inflate overloads inflate the layout and hand its root to bind. bind finds each child by id and
 * either calls the private constructor or throws. bind can also be called directly on a view tree
 * that already exists.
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
 * Holds typed references to the views of R.layout.fragment_flex_flow. Every field is set once
 * and is never null.
 */
public final class FragmentFlexFlowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout flexFlowBottomButtonContainer;

  @NonNull
  public final View flexFlowBottomGradient;

  @NonNull
  public final View flexFlowDivider;

  @NonNull
  public final Button flexFlowNextButton;

  private FragmentFlexFlowBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout flexFlowBottomButtonContainer, @NonNull View flexFlowBottomGradient, @NonNull View flexFlowDivider, @NonNull Button flexFlowNextButton) {
    this.rootView = rootView;
    this.flexFlowBottomButtonContainer = flexFlowBottomButtonContainer;
    this.flexFlowBottomGradient = flexFlowBottomGradient;
    this.flexFlowDivider = flexFlowDivider;
    this.flexFlowNextButton = flexFlowNextButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFlexFlowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build the root's layout params from, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFlexFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true the inflater would return the parent
    // instead of the layout root that bind needs. Attaching is done separately below, while parent
    // still supplies the layout params.
    View root = inflater.inflate(R.layout.fragment_flex_flow, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFlexFlowBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the first absent view. For
    // example, if the container and gradient are found but the divider is not, the message names
    // flexFlowDivider and the button is never searched.
    missingId: {
      id = R.id.flexFlowBottomButtonContainer;
      LinearLayout flexFlowBottomButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (flexFlowBottomButtonContainer == null) {
        break missingId;
      }

      id = R.id.flexFlowBottomGradient;
      View flexFlowBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (flexFlowBottomGradient == null) {
        break missingId;
      }

      id = R.id.flexFlowDivider;
      View flexFlowDivider = ViewBindings.findChildViewById(rootView, id);
      if (flexFlowDivider == null) {
        break missingId;
      }

      id = R.id.flexFlowNextButton;
      Button flexFlowNextButton = ViewBindings.findChildViewById(rootView, id);
      if (flexFlowNextButton == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a FrameLayout, even when all four children
      // were found.
      return new FragmentFlexFlowBinding((FrameLayout) rootView, flexFlowBottomButtonContainer, flexFlowBottomGradient, flexFlowDivider, flexFlowNextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
