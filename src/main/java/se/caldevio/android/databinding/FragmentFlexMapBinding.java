/*
 * Binds fragment_flex_map, a FrameLayout root with two FrameLayouts, an ImageView, two TextViews
 * and a Google Maps MapView. inflate creates the tree and passes it to bind. bind resolves the six
 * children by id in field order and builds the binding only when every one is found. Apart from
 * casting, the binding only holds references and changes no view.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.gms.maps.MapView;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.fragment_flex_map. Every field is set once
 * and is never null.
 */
public final class FragmentFlexMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout centerToUserLocation;

  @NonNull
  public final ImageView centerToUserLocationArrow;

  @NonNull
  public final FrameLayout flexMapSearch;

  @NonNull
  public final TextView flexMapSearchPlaceholder;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView markerDetailsContainer;

  private FragmentFlexMapBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout centerToUserLocation, @NonNull ImageView centerToUserLocationArrow, @NonNull FrameLayout flexMapSearch, @NonNull TextView flexMapSearchPlaceholder, @NonNull MapView mapView, @NonNull TextView markerDetailsContainer) {
    this.rootView = rootView;
    this.centerToUserLocation = centerToUserLocation;
    this.centerToUserLocationArrow = centerToUserLocationArrow;
    this.flexMapSearch = flexMapSearch;
    this.flexMapSearchPlaceholder = flexMapSearchPlaceholder;
    this.mapView = mapView;
    this.markerDetailsContainer = markerDetailsContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFlexMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root is neither attached nor given layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFlexMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view the layout's own root, which bind must receive;
    // letting the inflater attach would return parent instead.
    View root = inflater.inflate(R.layout.fragment_flex_map, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFlexMapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById searches only below rootView, so none of these ids may sit on the root
      // itself. A rootView that is not a ViewGroup makes this first lookup fail.
      id = R.id.centerToUserLocation;
      FrameLayout centerToUserLocation = ViewBindings.findChildViewById(rootView, id);
      if (centerToUserLocation == null) {
        break missingId;
      }

      id = R.id.centerToUserLocationArrow;
      ImageView centerToUserLocationArrow = ViewBindings.findChildViewById(rootView, id);
      if (centerToUserLocationArrow == null) {
        break missingId;
      }

      id = R.id.flexMapSearch;
      FrameLayout flexMapSearch = ViewBindings.findChildViewById(rootView, id);
      if (flexMapSearch == null) {
        break missingId;
      }

      id = R.id.flexMapSearchPlaceholder;
      TextView flexMapSearchPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (flexMapSearchPlaceholder == null) {
        break missingId;
      }

      id = R.id.mapView;
      // The typed local checks the generic result here: a view with this id that is not a MapView
      // throws ClassCastException instead of breaking out.
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.markerDetailsContainer;
      TextView markerDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (markerDetailsContainer == null) {
        break missingId;
      }

      return new FragmentFlexMapBinding((FrameLayout) rootView, centerToUserLocation, centerToUserLocationArrow, flexMapSearch, flexMapSearchPlaceholder, mapView, markerDetailsContainer);
    }
    // Reached only by a break, with id still holding the failed lookup. For example, it holds
    // R.id.mapView when the four views before it were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
