/*
 * Binds the views of the device-recovery layout: inflate builds the view tree from
 * R.layout.activity_device_recovery and passes its root to bind, which looks up each required
 * child by id and only then calls the private constructor. A missing child stops bind with a
 * NullPointerException naming that id, so a returned binding always has all four children.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.caldevio.android.R;
import se.caldevio.android.kotlin.devicerecovery.ui.ImageInfoView;

/**
 * Holds typed references to the views of R.layout.activity_device_recovery. Every field is set once
 * and is never null.
 */
public final class ActivityDeviceRecoveryBinding implements ViewBinding {
  /**
   * The same view object that was passed to bind, narrowed to FrameLayout; bind's cast throws
   * ClassCastException if the layout's root is another type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageInfoView imageInfoView;

  @NonNull
  public final FrameLayout loadingScreen;

  @NonNull
  public final Button mainButton;

  @NonNull
  public final ProgressBar progressBar;

  private ActivityDeviceRecoveryBinding(@NonNull FrameLayout rootView, @NonNull ImageInfoView imageInfoView, @NonNull FrameLayout loadingScreen, @NonNull Button mainButton, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.imageInfoView = imageInfoView;
    this.loadingScreen = loadingScreen;
    this.mainButton = mainButton;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceRecoveryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceRecoveryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so that parent only supplies layout params; the add
    // happens below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_device_recovery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceRecoveryBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so on a break id holds the id that was not found; for
    // example, if only mainButton is absent, the message names mainButton's id resource.
    missingId: {
      id = R.id.imageInfoView;
      ImageInfoView imageInfoView = ViewBindings.findChildViewById(rootView, id);
      if (imageInfoView == null) {
        break missingId;
      }

      id = R.id.loadingScreen;
      FrameLayout loadingScreen = ViewBindings.findChildViewById(rootView, id);
      if (loadingScreen == null) {
        break missingId;
      }

      id = R.id.mainButton;
      Button mainButton = ViewBindings.findChildViewById(rootView, id);
      if (mainButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ActivityDeviceRecoveryBinding((FrameLayout) rootView, imageInfoView, loadingScreen, mainButton, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
