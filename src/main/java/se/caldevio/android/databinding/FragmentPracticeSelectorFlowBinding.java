/*
 * Binds fragment_practice_selector_flow, whose LinearLayout root contains two Buttons, a TextView,
 * a MaterialCardView, a Google Maps MapView, an EditText and a RecyclerView. inflate builds the
 * tree, and bind looks up all seven by id in field order. The private constructor runs only after
 * every lookup has succeeded, so no caller ever sees a partly filled binding.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.gms.maps.MapView;
import com.google.android.material.card.MaterialCardView;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.fragment_practice_selector_flow. Every field is set once
 * and is never null.
 */
public final class FragmentPracticeSelectorFlowBinding implements ViewBinding {
  /**
   * getRoot exposes this as a LinearLayout, so callers can use LinearLayout methods without a
   * cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cantFindPracticeButton;

  @NonNull
  public final Button displayModeButton;

  @NonNull
  public final TextView emptySearchTextView;

  @NonNull
  public final MaterialCardView emptySearchTextViewContainer;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final EditText searchField;

  @NonNull
  public final RecyclerView searchResultRecyclerView;

  private FragmentPracticeSelectorFlowBinding(@NonNull LinearLayout rootView, @NonNull Button cantFindPracticeButton, @NonNull Button displayModeButton, @NonNull TextView emptySearchTextView, @NonNull MaterialCardView emptySearchTextViewContainer, @NonNull MapView mapView, @NonNull EditText searchField, @NonNull RecyclerView searchResultRecyclerView) {
    this.rootView = rootView;
    this.cantFindPracticeButton = cantFindPracticeButton;
    this.displayModeButton = displayModeButton;
    this.emptySearchTextView = emptySearchTextView;
    this.emptySearchTextViewContainer = emptySearchTextViewContainer;
    this.mapView = mapView;
    this.searchField = searchField;
    this.searchResultRecyclerView = searchResultRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPracticeSelectorFlowBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPracticeSelectorFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root for bind. parent, if given, is
    // used here only to create the root's layout params.
    View root = inflater.inflate(R.layout.fragment_practice_selector_flow, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPracticeSelectorFlowBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before searching, so a break carries the id of the first view not
    // found, and the ids after it are never looked up.
    missingId: {
      id = R.id.cantFindPracticeButton;
      Button cantFindPracticeButton = ViewBindings.findChildViewById(rootView, id);
      if (cantFindPracticeButton == null) {
        break missingId;
      }

      id = R.id.displayModeButton;
      Button displayModeButton = ViewBindings.findChildViewById(rootView, id);
      if (displayModeButton == null) {
        break missingId;
      }

      id = R.id.emptySearchTextView;
      TextView emptySearchTextView = ViewBindings.findChildViewById(rootView, id);
      if (emptySearchTextView == null) {
        break missingId;
      }

      id = R.id.emptySearchTextViewContainer;
      // Assigning to MaterialCardView checks the type: a differently typed view with this id
      // throws ClassCastException instead of counting as missing.
      MaterialCardView emptySearchTextViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptySearchTextViewContainer == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.searchField;
      EditText searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = R.id.searchResultRecyclerView;
      RecyclerView searchResultRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchResultRecyclerView == null) {
        break missingId;
      }

      // The root cast comes last: a tree with all seven views but a root that is not a
      // LinearLayout throws ClassCastException here.
      return new FragmentPracticeSelectorFlowBinding((LinearLayout) rootView, cantFindPracticeButton, displayModeButton, emptySearchTextView, emptySearchTextViewContainer, mapView, searchField, searchResultRecyclerView);
    }
    // For example, if only searchField is missing, six lookups succeed and the message names
    // id/searchField; searchResultRecyclerView is not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
