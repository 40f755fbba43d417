/*
 * Binds the rating input, whose layout is inflated straight into a given parent, so the binding's
 * root is that parent rather than a view of the layout. There is no inflate without a parent: the
 * parent is required and becomes the view that bind searches for the error message and the rating
 * layout.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.view_rating_input. Every field is set once
 * and is never null.
 */
public final class ViewRatingInputBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ConstraintLayout ratingLayout;

  private ViewRatingInputBinding(@NonNull View rootView, @NonNull TextView errorMessage, @NonNull ConstraintLayout ratingLayout) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
    this.ratingLayout = ratingLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRatingInputBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is annotated non-null but checked anyway, so a null passed from Java fails here with
    // a message naming it rather than inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's views to parent, which is why bind is then
    // given parent.
    inflater.inflate(R.layout.view_rating_input, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewRatingInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.ratingLayout;
      ConstraintLayout ratingLayout = ViewBindings.findChildViewById(rootView, id);
      if (ratingLayout == null) {
        break missingId;
      }

      // The root is kept as a plain View, so no cast can fail here.
      return new ViewRatingInputBinding((View) rootView, errorMessage, ratingLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
