/*
 * Activity that plays one YouTube video in fullscreen. Callers build the Intent with intent(),
 * which stores Args as JSON under VIEW_PARAMS. The activity reads it back lazily on first use,
 * inside the player's onReady callback. The player view is added as a lifecycle observer, so it
 * follows the activity's lifecycle.
 */
package se.caldevio.android.kotlin.video.youtube

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import se.caldevio.android.databinding.ActivityVideoYoutubeBinding
import se.caldevio.android.kotlin.common.ui.BaseActivity

private const val VIEW_PARAMS = "VIEW_PARAMS"

class VideoYoutubeActivity : BaseActivity() {
  data class Args(
    val youtubeId: String
  ) {
    companion object {
      /**
       * Reads the JSON string that intent() wrote.
       */
      fun fromArgs(arguments: Bundle?): Args = Gson().fromJson(arguments?.getString(VIEW_PARAMS, ""), Args::class.java)
    }
  }

  companion object {
    fun intent(context: Context, viewParams: Args): Intent =
      Intent(context, VideoYoutubeActivity::class.java).apply {
        putExtra(VIEW_PARAMS, Gson().toJson(viewParams))
      }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val youtubePlayer = ActivityVideoYoutubeBinding.inflate(layoutInflater).also { setContentView(it.root) }.youtubePlayer

    lifecycle.addObserver(youtubePlayer)

    // The player's default options (fs = 0) leave the fullscreen button out of its controls.
    // The video is loaded only after the player reports it is ready.
    youtubePlayer.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
      override fun onReady(youTubePlayer: YouTubePlayer) {
        // Fullscreen is entered on the view, while loading happens on the player instance passed
        // to the callback, starting at 0 seconds.
        youtubePlayer.enterFullScreen()
        youTubePlayer.loadVideo(args.youtubeId, 0f)
      }
    })
  }

  /**
   * Lazy, so the extras are read only on first access, once the activity has its intent.
   */
  private val args by lazy { Args.fromArgs(intent.extras) }
}
