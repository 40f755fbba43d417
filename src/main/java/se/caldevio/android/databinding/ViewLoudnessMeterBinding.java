/*
 * Binds the loudness meter layout, a LinearLayout root holding ten bar views, bar1 to bar10, each
 * found by id and kept in its own final field. inflate builds the tree and calls bind, which
 * checks all ten ids and either returns a binding with every bar set or throws naming the first
 * absent one. Fields and constructor parameters follow the string order of the names, so bar10
 * sits between bar1 and bar2. Callers that step through the bars in number order must pick fields
 * by name, not by position.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.view_loudness_meter. Every field is set once
 * and is never null.
 */
public final class ViewLoudnessMeterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View bar1;

  @NonNull
  public final View bar10;

  @NonNull
  public final View bar2;

  @NonNull
  public final View bar3;

  @NonNull
  public final View bar4;

  @NonNull
  public final View bar5;

  @NonNull
  public final View bar6;

  @NonNull
  public final View bar7;

  @NonNull
  public final View bar8;

  @NonNull
  public final View bar9;

  /**
   * Parameter order is bar1, bar10, bar2 through bar9. Only bind calls this, and it passes the
   * views in that same order; passing them in number order would put bar10's view into the bar2
   * field.
   */
  private ViewLoudnessMeterBinding(@NonNull LinearLayout rootView, @NonNull View bar1, @NonNull View bar10, @NonNull View bar2, @NonNull View bar3, @NonNull View bar4, @NonNull View bar5, @NonNull View bar6, @NonNull View bar7, @NonNull View bar8, @NonNull View bar9) {
    this.rootView = rootView;
    this.bar1 = bar1;
    this.bar10 = bar10;
    this.bar2 = bar2;
    this.bar3 = bar3;
    this.bar4 = bar4;
    this.bar5 = bar5;
    this.bar6 = bar6;
    this.bar7 = bar7;
    this.bar8 = bar8;
    this.bar9 = bar9;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoudnessMeterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLoudnessMeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with parent for layout params but not attached, then added by hand when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_loudness_meter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLoudnessMeterBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run bar1, bar10, bar2 through bar9. If bar10 and bar3 are both missing, the error
    // names bar10, since it is checked first and the break skips the rest.
    missingId: {
      id = R.id.bar1;
      View bar1 = ViewBindings.findChildViewById(rootView, id);
      if (bar1 == null) {
        break missingId;
      }

      id = R.id.bar10;
      View bar10 = ViewBindings.findChildViewById(rootView, id);
      if (bar10 == null) {
        break missingId;
      }

      id = R.id.bar2;
      View bar2 = ViewBindings.findChildViewById(rootView, id);
      if (bar2 == null) {
        break missingId;
      }

      id = R.id.bar3;
      View bar3 = ViewBindings.findChildViewById(rootView, id);
      if (bar3 == null) {
        break missingId;
      }

      id = R.id.bar4;
      View bar4 = ViewBindings.findChildViewById(rootView, id);
      if (bar4 == null) {
        break missingId;
      }

      id = R.id.bar5;
      View bar5 = ViewBindings.findChildViewById(rootView, id);
      if (bar5 == null) {
        break missingId;
      }

      id = R.id.bar6;
      View bar6 = ViewBindings.findChildViewById(rootView, id);
      if (bar6 == null) {
        break missingId;
      }

      id = R.id.bar7;
      View bar7 = ViewBindings.findChildViewById(rootView, id);
      if (bar7 == null) {
        break missingId;
      }

      id = R.id.bar8;
      View bar8 = ViewBindings.findChildViewById(rootView, id);
      if (bar8 == null) {
        break missingId;
      }

      id = R.id.bar9;
      View bar9 = ViewBindings.findChildViewById(rootView, id);
      if (bar9 == null) {
        break missingId;
      }

      return new ViewLoudnessMeterBinding((LinearLayout) rootView, bar1, bar10, bar2, bar3, bar4, bar5, bar6, bar7, bar8, bar9);
    }
    // id holds the last id tried, which is the missing one, and getResourceName expands it to the
    // full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
