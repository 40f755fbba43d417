/*
 * Binds the fragment_screen layout, whose root is a SwipeRefreshLayout, to typed fields for its
 * bottom button and panel parts, header, overlay, progress bar and two RecyclerViews. inflate
 * creates the layout detached, optionally adds it to a parent, and passes its root to bind. bind
 * looks up twelve child IDs in turn, then takes the root itself as swipeRefreshLayout, and only
 * then constructs the holder. A missing child stops the chain and throws a NullPointerException
 * naming that ID.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

/**
 * Every public field is non-null once constructed, because the only constructor call sits behind
 * the checks in bind.
 */
public final class FragmentScreenBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final Button bottomButton;

  @NonNull
  public final View bottomButtonDivider;

  @NonNull
  public final LinearLayout bottomButtonParent;

  @NonNull
  public final FrameLayout bottomComponentsParent;

  @NonNull
  public final FrameLayout bottomLabelParent;

  @NonNull
  public final View bottomPanelDivider;

  @NonNull
  public final LinearLayout bottomPanelParent;

  @NonNull
  public final RecyclerView bottomPanelParts;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final FrameLayout overlay;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The same object as rootView and getRoot(), exposed as a named field alongside the children.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentScreenBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull Button bottomButton, @NonNull View bottomButtonDivider,
      @NonNull LinearLayout bottomButtonParent, @NonNull FrameLayout bottomComponentsParent,
      @NonNull FrameLayout bottomLabelParent, @NonNull View bottomPanelDivider,
      @NonNull LinearLayout bottomPanelParent, @NonNull RecyclerView bottomPanelParts,
      @NonNull FrameLayout header, @NonNull FrameLayout overlay, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.bottomButton = bottomButton;
    this.bottomButtonDivider = bottomButtonDivider;
    this.bottomButtonParent = bottomButtonParent;
    this.bottomComponentsParent = bottomComponentsParent;
    this.bottomLabelParent = bottomLabelParent;
    this.bottomPanelDivider = bottomPanelDivider;
    this.bottomPanelParent = bottomPanelParent;
    this.bottomPanelParts = bottomPanelParts;
    this.header = header;
    this.overlay = overlay;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached view hierarchy; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the inflater returns the SwipeRefreshLayout root rather than
    // parent, so bind receives the right view; parent, if given, still supplies layout params.
    // Passing attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so breaking out leaves id pointing at the view that
    // was not found. For example, a layout lacking overlay gets past header and fails there, and
    // progressBar and recyclerView are never searched.
    missingId: {
      id = R.id.bottom_button;
      Button bottomButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomButton == null) {
        break missingId;
      }

      id = R.id.bottom_button_divider;
      View bottomButtonDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonDivider == null) {
        break missingId;
      }

      id = R.id.bottom_button_parent;
      LinearLayout bottomButtonParent = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonParent == null) {
        break missingId;
      }

      id = R.id.bottom_components_parent;
      FrameLayout bottomComponentsParent = ViewBindings.findChildViewById(rootView, id);
      if (bottomComponentsParent == null) {
        break missingId;
      }

      id = R.id.bottom_label_parent;
      FrameLayout bottomLabelParent = ViewBindings.findChildViewById(rootView, id);
      if (bottomLabelParent == null) {
        break missingId;
      }

      id = R.id.bottom_panel_divider;
      View bottomPanelDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanelDivider == null) {
        break missingId;
      }

      id = R.id.bottom_panel_parent;
      LinearLayout bottomPanelParent = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanelParent == null) {
        break missingId;
      }

      id = R.id.bottom_panel_parts;
      RecyclerView bottomPanelParts = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanelParts == null) {
        break missingId;
      }

      id = R.id.header;
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.overlay;
      FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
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

      // The root is cast directly rather than searched for, so this reference and rootView are the
      // same view. A root of any other type throws ClassCastException here, after all the child
      // lookups have succeeded.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      // The same cast root is passed twice: once as the private root and once as the public
      // swipeRefreshLayout field.
      return new FragmentScreenBinding((SwipeRefreshLayout) rootView, bottomButton,
          bottomButtonDivider, bottomButtonParent, bottomComponentsParent, bottomLabelParent,
          bottomPanelDivider, bottomPanelParent, bottomPanelParts, header, overlay, progressBar,
          recyclerView, swipeRefreshLayout);
    }
    // Reached only after a break; the resource name of the failing ID is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
