/*
 * Shows the home view resource and reloads it periodically while resumed. A WeakTimerTask fires
 * onTick on the timer thread, and the handler posts the reload to the main looper. The fragment is
 * on the event bus only between onResume and onPause. There it answers AskPermissionsEvent by
 * requesting missing video-meeting permissions at most once per instance.
 */
package se.caldevio.android.kotlin.home.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.squareup.otto.Subscribe
import java.util.Timer
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.home.event.AskPermissionsEvent
import se.caldevio.android.kotlin.screen.ToolbarFragment
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.kotlin.tracker.CoreFunnelHomeScreenViewed
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.utils.DateTimeUtil
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.PermissionsUtil

class HomeScreenFragment : ScreenFragment(), WeakTimerTask.Callback, ToolbarFragment {
    private var timer: Timer? = null
    /**
     * The progress bar shows while there are no parts to display or the screen is in an error
     * state.
     */
    override val displayProgressBar: Boolean
        get() = screenPartsAdapter.itemCount < 1 || isErrorState
    override val reloadOnShow: Boolean
        get() = true
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set on the first AskPermissionsEvent, so later events never request permissions again.
     */
    private var permissionAsked = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Swipe refresh turns on by itself once the home resource is set in onViewCreated.
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.resource = FlexHttpCall("/api/view/home")
        SnowplowTracker.get().track(CoreFunnelHomeScreenViewed)
    }

    override fun onResume() {
        super.onResume()
        // Starting the timer and registering on the bus mirror onPause, so ticks and events reach
        // only a resumed fragment.
        startTimer()
        EventBus.get().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.get().unregister(this)
        stopTimer()
    }

    private fun startTimer() {
        stopTimer()

        val interval = DateTimeUtil.getUpdateNextAvailableTimePollingIntervalInMillis()
        val timer = Timer()
        // The task holds the fragment weakly, so a timer thread that is still running does not
        // keep the fragment from being collected.
        timer.schedule(WeakTimerTask(this), interval, interval)
        this.timer = timer
    }

    private fun stopTimer() {
        timer?.let {
            it.cancel()
            it.purge()
        }
    }

    override fun onTick() {
        // onTick runs on the Timer thread, and posting moves reload onto the main thread.
        handler.post { this@HomeScreenFragment.reload() }
    }

    @Subscribe
    fun onAskPermissionsEvent(event: AskPermissionsEvent) {
        if (!permissionAsked) {
            permissionAsked = true
            val missingVideoMeetingPermissions = PermissionsUtil.missingVideoMeetingPermissions(activity)
            if (missingVideoMeetingPermissions.isNotEmpty()) {
                PermissionsUtil.requestMissingVideoMeetingPermissions(activity, missingVideoMeetingPermissions)
            }
        }
    }
}
