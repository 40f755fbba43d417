/*
 * Binds the image upload input, a LinearLayout root holding an error message TextView and a
 * RecyclerView. inflate creates the tree and passes its root to bind. bind finds both children by
 * id, so once construction succeeds callers reach them through final fields that are never null.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.view_image_upload_input. Every field is set once
 * and is never null.
 */
public final class ViewImageUploadInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final RecyclerView recyclerView;

  private ViewImageUploadInputBinding(@NonNull LinearLayout rootView, @NonNull TextView errorMessage, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewImageUploadInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewImageUploadInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params for that parent and
    // leaves the attach decision to attachToParent.
    View root = inflater.inflate(R.layout.view_image_upload_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewImageUploadInputBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives one exit for every failed lookup. errorMessage is tried first, then
    // recyclerView, and the first null one breaks out with its id kept in id.
    missingId: {
      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // This throws a ClassCastException instead when the root is not a LinearLayout.
      return new ViewImageUploadInputBinding((LinearLayout) rootView, errorMessage, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
