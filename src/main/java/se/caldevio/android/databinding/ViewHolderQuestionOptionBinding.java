/*
 * Binds the option row of a question: inflate builds the view tree or bind takes an existing root,
 * and bind looks up the five child views by id and keeps them in final fields. The constructor is
 * private, so every instance comes from bind, which either finds every view or throws. Both
 * inflate overloads end in bind, so they share the same lookups and checks.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.view_holder_question_option. Every field is set once
 * and is never null.
 */
public final class ViewHolderQuestionOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View circle;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final LinearLayout linearLayoutVertical;

  @NonNull
  public final TextView textView;

  private ViewHolderQuestionOptionBinding(@NonNull LinearLayout rootView, @NonNull View circle, @NonNull View divider, @NonNull ImageView iconImageView, @NonNull LinearLayout linearLayoutVertical, @NonNull TextView textView) {
    this.rootView = rootView;
    this.circle = circle;
    this.divider = divider;
    this.iconImageView = iconImageView;
    this.linearLayoutVertical = linearLayoutVertical;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderQuestionOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderQuestionOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root's layout params are built for it. Attaching is done
    // separately below, so bind receives the inflated root, not the parent.
    View root = inflater.inflate(R.layout.view_holder_question_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderQuestionOptionBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is left early at the first lookup that returns null, with id still holding
    // that lookup's id. Lookups run in field order, so if divider and textView are both missing,
    // divider is the one reported.
    missingId: {
      id = R.id.circle;
      View circle = ViewBindings.findChildViewById(rootView, id);
      if (circle == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.linearLayoutVertical;
      LinearLayout linearLayoutVertical = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutVertical == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // If the layout's root is not a LinearLayout, this fails with a ClassCastException instead
      // of the missing-view error.
      return new ViewHolderQuestionOptionBinding((LinearLayout) rootView, circle, divider, iconImageView, linearLayoutVertical, textView);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
