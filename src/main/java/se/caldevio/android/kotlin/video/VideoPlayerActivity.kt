/*
 * onCreate builds a black frame with a centred VideoView, wires the prepare, completion and error
 * listeners, and only then sets the URI. onPause records the current position and
 * onSaveInstanceState stores it, so a recreated activity seeks back there. The arguments come from
 * the intent through BaseActivity's parseArgs.
 */
package se.caldevio.android.kotlin.video

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.tracker.SnowplowTracker

/**
 * Plays a video file from a URL over the whole screen, with the platform's playback controls.
 * The given trackers are sent once, when playback starts; the activity closes when the video ends.
 */
class VideoPlayerActivity : BaseActivity() {

    data class Args(
        val url: String,
        val snowplowTrackers: List<CustomStructuredEvent>? = null
    )

    companion object {
        private const val KEY_POSITION = "position"

        fun intent(context: Context, args: Args): Intent = BaseActivity.intent<VideoPlayerActivity, Args>(context, args)
    }

    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: Args = parseArgs()
        // With no saved state, or no saved key, playback starts at 0.
        position = savedInstanceState?.getInt(KEY_POSITION) ?: 0

        val videoView = VideoView(this)
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(videoView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })

        videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
        // This flag is local to each onCreate, so it starts again from whether state was saved.
        var tracked = savedInstanceState != null
        // Each prepare seeks to the last recorded position before starting.
        videoView.setOnPreparedListener {
            videoView.seekTo(position)
            videoView.start()
            // Only a first start counts as a view; a restored activity does not send them again.
            if (!tracked) {
                tracked = true
                args.snowplowTrackers?.forEach { SnowplowTracker.get().track(it) }
            }
        }
        videoView.setOnCompletionListener { finish() }
        // Returning true marks the error as handled, so the view shows no error dialog of its own
        // and does not call the completion listener.
        videoView.setOnErrorListener { _, what, extra ->
            RemoteLog.e("VideoPlayerActivity", "Could not play ${args.url} ($what, $extra)")
            finish()
            true
        }
        videoView.setVideoURI(Uri.parse(args.url))
        this.videoView = videoView
    }

    private var videoView: VideoView? = null

    override fun onPause() {
        super.onPause()
        // The position is read before pausing, so both a resume and a saved state continue from
        // where the user left off.
        videoView?.let { position = it.currentPosition; it.pause() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_POSITION, position)
    }
}
