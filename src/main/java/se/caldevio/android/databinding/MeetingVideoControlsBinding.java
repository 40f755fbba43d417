/*
 * Binds the meeting_video_controls layout directly into a caller-supplied parent. inflate adds the
 * layout's views into that parent and then binds the parent itself, so getRoot returns the
 * caller's view, not a new root. The binding exposes a controls row and its container, a message
 * text, four CardView buttons for hang up, camera switch, mute and video toggles, and the mute and
 * video images. bind resolves nine IDs in a fixed order and throws on the first one missing.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;

public final class MeetingVideoControlsBinding implements ViewBinding {
  /**
   * Typed as a plain View because it is whatever view was passed to bind; through inflate, that is
   * the parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final LinearLayout controlsContainer;

  @NonNull
  public final TextView controlsMessageTextView;

  @NonNull
  public final CardView hangUpBtn;

  @NonNull
  public final CardView switchCameraBtn;

  @NonNull
  public final CardView toggleMuteBtn;

  @NonNull
  public final AppCompatImageView toggleMuteImg;

  @NonNull
  public final CardView toggleVideoBtn;

  @NonNull
  public final AppCompatImageView toggleVideoImg;

  private MeetingVideoControlsBinding(@NonNull View rootView, @NonNull LinearLayout controls,
      @NonNull LinearLayout controlsContainer, @NonNull TextView controlsMessageTextView,
      @NonNull CardView hangUpBtn, @NonNull CardView switchCameraBtn,
      @NonNull CardView toggleMuteBtn, @NonNull AppCompatImageView toggleMuteImg,
      @NonNull CardView toggleVideoBtn, @NonNull AppCompatImageView toggleVideoImg) {
    this.rootView = rootView;
    this.controls = controls;
    this.controlsContainer = controlsContainer;
    this.controlsMessageTextView = controlsMessageTextView;
    this.hangUpBtn = hangUpBtn;
    this.switchCameraBtn = switchCameraBtn;
    this.toggleMuteBtn = toggleMuteBtn;
    this.toggleMuteImg = toggleMuteImg;
    this.toggleVideoBtn = toggleVideoBtn;
    this.toggleVideoImg = toggleVideoImg;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no detached variant: the parent is required because the layout is always inflated
   * into it.
   */
  @NonNull
  public static MeetingVideoControlsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checks the annotated parameter at run time, so a null parent fails here with the message
    // parent rather than inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent and returns parent, so the
    // return value is not needed. bind then searches parent's descendants, which also include any
    // views parent already held.
    inflater.inflate(R.layout.meeting_video_controls, parent);
    return bind(parent);
  }

  @NonNull
  public static MeetingVideoControlsBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that on break it names the first control not found. For
    // example, a layout without toggleMuteImg fails after toggleMuteBtn and never reaches the
    // video controls.
    missingId: {
      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.controlsContainer;
      LinearLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.controlsMessageTextView;
      TextView controlsMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (controlsMessageTextView == null) {
        break missingId;
      }

      id = R.id.hangUpBtn;
      CardView hangUpBtn = ViewBindings.findChildViewById(rootView, id);
      if (hangUpBtn == null) {
        break missingId;
      }

      id = R.id.switchCameraBtn;
      CardView switchCameraBtn = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraBtn == null) {
        break missingId;
      }

      id = R.id.toggleMuteBtn;
      CardView toggleMuteBtn = ViewBindings.findChildViewById(rootView, id);
      if (toggleMuteBtn == null) {
        break missingId;
      }

      id = R.id.toggleMuteImg;
      AppCompatImageView toggleMuteImg = ViewBindings.findChildViewById(rootView, id);
      if (toggleMuteImg == null) {
        break missingId;
      }

      id = R.id.toggleVideoBtn;
      CardView toggleVideoBtn = ViewBindings.findChildViewById(rootView, id);
      if (toggleVideoBtn == null) {
        break missingId;
      }

      id = R.id.toggleVideoImg;
      AppCompatImageView toggleVideoImg = ViewBindings.findChildViewById(rootView, id);
      if (toggleVideoImg == null) {
        break missingId;
      }

      // rootView is passed without a cast, so bind places no type requirement on the root.
      return new MeetingVideoControlsBinding(rootView, controls, controlsContainer,
          controlsMessageTextView, hangUpBtn, switchCameraBtn, toggleMuteBtn, toggleMuteImg,
          toggleVideoBtn, toggleVideoImg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
