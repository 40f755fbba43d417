/*
 * Binds the views of R.layout.activity_market_picker, rooted at a LinearLayout. inflate builds the
 * tree and passes its root to bind, which finds six children by id in a fixed order and creates
 * the binding only when all are present; otherwise it throws a NullPointerException naming the
 * first id not found.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.activity_market_picker. Every field is set once
 * and is never null.
 */
public final class ActivityMarketPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton countryPickerCancel;

  @NonNull
  public final TextView countryPickerSave;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Reached only from bind, after every view was found; it just stores the references.
   */
  private ActivityMarketPickerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton countryPickerCancel, @NonNull TextView countryPickerSave, @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.countryPickerCancel = countryPickerCancel;
    this.countryPickerSave = countryPickerSave;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMarketPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the result is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMarketPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from adding root; the addView below does it instead
    // and calls it on parent, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_market_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMarketPickerBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block: the success path returns from inside it, and every break skips to the throw
    // below with id still holding the failed lookup's id.
    missingId: {
      id = R.id.countryPickerCancel;
      ImageButton countryPickerCancel = ViewBindings.findChildViewById(rootView, id);
      if (countryPickerCancel == null) {
        break missingId;
      }

      id = R.id.countryPickerSave;
      TextView countryPickerSave = ViewBindings.findChildViewById(rootView, id);
      if (countryPickerSave == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other type throws
      // ClassCastException here.
      return new ActivityMarketPickerBinding((LinearLayout) rootView, countryPickerCancel, countryPickerSave, progressBar, recyclerView, toolbar, toolbarTitle);
    }
    // Converts the numeric id to its resource name for the message; a missing recyclerView, for
    // example, gives a name ending in id/recyclerView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
