/*
 * Wraps the fragment_flex_schedule layout and exposes, under a FrameLayout root, its bottom button
 * and divider, a bottom frame, a DynamicFontTabLayout, a tabs title text and a ViewPager. Callers
 * either inflate the layout, which inflates and then binds, or call bind on an existing root. bind
 * resolves six child IDs in a fixed order and constructs the holder only if all are present. The
 * first absent ID stops the chain with a NullPointerException carrying that ID's resource name.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import se.caldevio.android.R;
import se.caldevio.android.kotlin.flex.nodes.schedule.view.DynamicFontTabLayout;

public final class FragmentFlexScheduleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button bottomButton;

  @NonNull
  public final View bottomButtonDivider;

  @NonNull
  public final FrameLayout bottomLayout;

  @NonNull
  public final DynamicFontTabLayout tabs;

  @NonNull
  public final TextView textViewTabsTitle;

  @NonNull
  public final ViewPager viewPager;

  private FragmentFlexScheduleBinding(@NonNull FrameLayout rootView, @NonNull Button bottomButton,
      @NonNull View bottomButtonDivider, @NonNull FrameLayout bottomLayout,
      @NonNull DynamicFontTabLayout tabs, @NonNull TextView textViewTabsTitle,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.bottomButton = bottomButton;
    this.bottomButtonDivider = bottomButtonDivider;
    this.bottomLayout = bottomLayout;
    this.tabs = tabs;
    this.textViewTabsTitle = textViewTabsTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFlexScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives an unattached view: with a null parent the root gets no layout params from a parent,
    // and because attachToParent is false, addView is never reached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFlexScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params. Attaching is done separately so that inflate
    // returns the FrameLayout root instead of parent.
    View root = inflater.inflate(R.layout.fragment_flex_schedule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFlexScheduleBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so on break it still holds the failing ID. If bottom_button
    // exists but bottom_button_divider does not, the message names bottom_button_divider and the
    // later IDs are never searched.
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

      id = R.id.bottomLayout;
      FrameLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.tabs;
      DynamicFontTabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.textViewTabsTitle;
      TextView textViewTabsTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTabsTitle == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentFlexScheduleBinding((FrameLayout) rootView, bottomButton,
          bottomButtonDivider, bottomLayout, tabs, textViewTabsTitle, viewPager);
    }
    // getResourceName yields the full package:type/entry name for the ID, which makes the message
    // readable; it runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
