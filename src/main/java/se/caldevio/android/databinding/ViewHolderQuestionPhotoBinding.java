/*
 * Binds the photo question row, a FrameLayout root holding an AddPhotoView and a remove button,
 * each found by id and kept in a final field. Instances come only from bind, which inflate calls
 * after building the view tree, so a binding never holds a null view.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;
import se.caldevio.android.kotlin.view.AddPhotoView;

/**
 * Holds typed references to the views of R.layout.view_holder_question_photo. Every field is set once
 * and is never null.
 */
public final class ViewHolderQuestionPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AddPhotoView addPhotoView;

  @NonNull
  public final ImageButton removeButton;

  private ViewHolderQuestionPhotoBinding(@NonNull FrameLayout rootView, @NonNull AddPhotoView addPhotoView, @NonNull ImageButton removeButton) {
    this.rootView = rootView;
    this.addPhotoView = addPhotoView;
    this.removeButton = removeButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHolderQuestionPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHolderQuestionPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater. parent only shapes the layout params, and the
    // root is added by hand below, so bind still gets the inflated root.
    View root = inflater.inflate(R.layout.view_holder_question_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHolderQuestionPhotoBinding bind(@NonNull View rootView) {
    int id;
    // addPhotoView is looked up first, so when both views are missing the error names
    // addPhotoView. Whenever the block is left early, id holds the lookup that failed.
    missingId: {
      id = R.id.addPhotoView;
      AddPhotoView addPhotoView = ViewBindings.findChildViewById(rootView, id);
      if (addPhotoView == null) {
        break missingId;
      }

      id = R.id.removeButton;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      // This throws a ClassCastException if the layout's root is not a FrameLayout.
      return new ViewHolderQuestionPhotoBinding((FrameLayout) rootView, addPhotoView, removeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
