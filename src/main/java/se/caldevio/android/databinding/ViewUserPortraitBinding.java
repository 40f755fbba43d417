/*
 * Binds the user portrait, a CardView with an image and a text view, inflated straight into a
 * required parent. The parent becomes the binding's root, so bind searches it for all three views
 * and getRoot returns the caller's own container.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.view_user_portrait. Every field is set once
 * and is never null.
 */
public final class ViewUserPortraitBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CardView circleView;

  @NonNull
  public final ImageView imageImageView;

  @NonNull
  public final TextView textTextView;

  private ViewUserPortraitBinding(@NonNull View rootView, @NonNull CardView circleView, @NonNull ImageView imageImageView, @NonNull TextView textTextView) {
    this.rootView = rootView;
    this.circleView = circleView;
    this.imageImageView = imageImageView;
    this.textTextView = textTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUserPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected before inflation, with a NullPointerException naming it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This attaching form of inflate puts the layout's views into parent and returns parent, which
    // is why bind is given parent.
    inflater.inflate(R.layout.view_user_portrait, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewUserPortraitBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // circleView, imageImageView and textTextView are checked in that order, and the first null
      // one ends the block with its id kept for the message.
      id = R.id.circleView;
      CardView circleView = ViewBindings.findChildViewById(rootView, id);
      if (circleView == null) {
        break missingId;
      }

      id = R.id.imageImageView;
      ImageView imageImageView = ViewBindings.findChildViewById(rootView, id);
      if (imageImageView == null) {
        break missingId;
      }

      id = R.id.textTextView;
      TextView textTextView = ViewBindings.findChildViewById(rootView, id);
      if (textTextView == null) {
        break missingId;
      }

      // The root is stored as a plain View to match the attaching inflate, where it is whatever
      // parent was given.
      return new ViewUserPortraitBinding((View) rootView, circleView, imageImageView, textTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
