/*
 * Binds R.layout.activity_video_youtube, a FrameLayout root holding a YouTubePlayerView. inflate
 * builds the tree and passes its root to bind, which looks up the player by id and throws a
 * NullPointerException naming that id if it is absent.
 */
package se.caldevio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import se.caldevio.android.R;

/**
 * Holds typed references to the views of R.layout.activity_video_youtube. Every field is set once
 * and is never null.
 */
public final class ActivityVideoYoutubeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The one child bind looks up; a binding exists only if it was found.
   */
  @NonNull
  public final YouTubePlayerView youtubePlayer;

  private ActivityVideoYoutubeBinding(@NonNull FrameLayout rootView, @NonNull YouTubePlayerView youtubePlayer) {
    this.rootView = rootView;
    this.youtubePlayer = youtubePlayer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoYoutubeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoYoutubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does when attachToParent is true, which then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_video_youtube, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoYoutubeBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a break always means youtubePlayer was missing, and id still holds its
    // id.
    missingId: {
      id = R.id.youtubePlayer;
      YouTubePlayerView youtubePlayer = ViewBindings.findChildViewById(rootView, id);
      if (youtubePlayer == null) {
        break missingId;
      }

      // Casts the root to FrameLayout; another root type throws ClassCastException.
      return new ActivityVideoYoutubeBinding((FrameLayout) rootView, youtubePlayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
