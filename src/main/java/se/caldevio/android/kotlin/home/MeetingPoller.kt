/*
 * Polls the backend for ongoing and upcoming video meetings on a timer, through one shared
 * instance from get(). startTimer fetches once right away, cancels any running timer, then
 * schedules repeated fetches on a new Timer thread. A fetch is skipped without a session. Its two
 * API callbacks set the sleep controller's meeting flags and pass meetings on to AppManager.
 */
package se.caldevio.android.kotlin.home

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import se.caldevio.android.helpers.LogHelper
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.controller.SleepController
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.meeting.api.MeetingAPI
import se.caldevio.android.kotlin.util.string
import se.caldevio.android.utils.DateTimeUtil
import se.caldevio.android.utils.StringUtil

class MeetingPoller {
    private val LOG_TAG = "Meeting_Poller"
    /**
     * Replaced on each startTimer; stopTimer cancels it but leaves the reference set.
     */
    private var timer: Timer? = null
    private val sleepController = SleepController()

    fun startTimer() {
        fetchOngoingMeeting()
        // Cancels a previously scheduled timer so repeated starts don't stack several pollers.
        stopTimer()

        LogHelper.i("MEETING_POLLER", "Starting meeting poller timer")

        val interval = DateTimeUtil.getOngoingMeetingPollerIntervalInMillis()

        timer = Timer()
        timer?.let {
            it.schedule(object : TimerTask() {
                override fun run() {
                    LogHelper.i(LOG_TAG, "Running home timer")
                    fetchOngoingMeeting()
                }
            }, interval, interval)
        }
    }


    fun stopTimer() {
        LogHelper.i("MEETING_POLLER", "Stopping meeting poller timer")

        timer?.let {
            it.cancel()
            it.purge()
        }
    }

    private fun fetchOngoingMeeting() {
        if (!Session.hasSessionId()) {
            // If not logged in just return
            return
        }

        MeetingAPI.getOngoingVideoMeeting { ongoingVideoMeeting: JSONObject? ->
            if (ongoingVideoMeeting != null && ongoingVideoMeeting.length() != 0) {
                val meetingId = ongoingVideoMeeting.string("meeting_id")

                // The name of the first participant is shown for the call
                val name = (ongoingVideoMeeting.getJSONArray("participants").get(0) as JSONObject).getString("name")

                // True only when meeting_id is present and non-empty, so a non-empty response
                // without that id clears the flag.
                sleepController.hasOngoingMeeting = !StringUtil.nullOrEmpty(meetingId)

                if (meetingId != null && meetingId.isNotEmpty()) {
                    // launchCall runs on every poll that still reports the meeting, not only the
                    // first.
                    AppManager.get().launchCall(meetingId, name)
                }
            } else {
                sleepController.hasOngoingMeeting = false
                LogHelper.i(LOG_TAG, "Could not get any ongoing meeting")
            }
        }

        MeetingAPI.fetchUpcomingMeeting { upcomingVideoMeeting: JsonArray? ->
            if (upcomingVideoMeeting != null) {
                // The flag is true when any entry has a non-empty meeting_id, and false for an
                // empty array.
                sleepController.hasUpcommingMeeting = upcomingVideoMeeting.any {
                    !StringUtil.nullOrEmpty((it as JsonObject).string("meeting_id"))
                }
                // didGetUpcomingMeeting is called once per array entry, and the entry itself is
                // not passed.
                for (meeting in upcomingVideoMeeting) {
                    AppManager.get().didGetUpcomingMeeting()
                }
            } else {
                // A null result clears the flag the same way an empty array does above.
                sleepController.hasUpcommingMeeting = false
                LogHelper.i(LOG_TAG, "Could not get any upcoming meeting")
            }
        }
    }

    companion object {
        /**
         * Created eagerly, so every caller shares one timer and one sleep controller.
         */
        private val instance = MeetingPoller()
        fun get(): MeetingPoller {
            return instance
        }
    }


}
