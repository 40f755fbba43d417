/*
 * Runs two repeating background polls while a session exists. One asks the meeting API for an
 * ongoing video meeting and launches the call. The other checks the next scheduled meeting to set
 * idle-timer behaviour and request permissions. A single shared instance owns both timers, and the
 * results are written to MeetingController's shared flags.
 */
package se.caldevio.android.kotlin.meeting.poller

import java.util.Timer
import java.util.TimerTask


import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.home.event.AskPermissionsEvent
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.meeting.api.MeetingAPI
import se.caldevio.android.kotlin.util.DateTimeUtil
import se.caldevio.android.kotlin.util.string

class MeetingPoller {
    private var ongoingMeetingTimer: Timer? = null
    private var upcomingMeetingTimer: Timer? = null

    fun start() {
        // Cancelling first keeps a repeated start from leaving the previous timers running, and a
        // cancelled Timer cannot be reused, hence the new ones below.
        stop()

        // Start polling for an ongoing video meeting
        ongoingMeetingTimer = Timer().also { timer ->
            timer.schedule(
                object : TimerTask() {
                    // Runs on this Timer's own background thread, first at once (delay 0) and then
                    // at a fixed delay after each run.
                    override fun run() {
                        // run on another thread
                        fetchOngoingMeeting()
                    }
                },
                0,
                DateTimeUtil.ongoingMeetingPollerIntervalInMillis
            )
        }

        // Start polling the API for scheduled meeting - when we get one with
        // needsVideoAudioPermission=true then the app will ask the user for
        // permissions
        upcomingMeetingTimer = Timer().also { timer ->
            timer.schedule(
                object : TimerTask() {
                    override fun run() {
                        // run on another thread
                        fetchUpcomingMeeting()
                    }
                },
                0,
                DateTimeUtil.upcomingMeetingPollerIntervalInMillis
            )
        }
    }

    fun stop() {
        // Both timers are null before the first start, and cancel on an already cancelled Timer
        // has no effect.
        ongoingMeetingTimer?.cancel()
        ongoingMeetingTimer?.purge()

        upcomingMeetingTimer?.cancel()
        upcomingMeetingTimer?.purge()
    }

    companion object {

        private val instance = MeetingPoller()

        fun get(): MeetingPoller {
            return instance
        }
    }

    private fun fetchOngoingMeeting() {
        // Without a session id this round does nothing, and the next interval tries again.
        if (!Session.instance.hasSessionId()) {
            return
        }

        MeetingAPI.getOngoingVideoMeeting { response ->
            // Break if something went wrong or we don't have a meeting
            if (response == null || response.length() == 0) {
                // A null or empty JSON response clears the ongoing-meeting flag.
                MeetingController.hasOngoingVideoMeeting = false
                return@getOngoingVideoMeeting
            }

            val meetingId = response.string("meeting_id")
            // Takes the first participant's name, or an empty string when participants or its
            // first entry is missing.
            val patientName = response
                .optJSONArray("participants")
                ?.optJSONObject(0)
                ?.getString("name")
                ?: ""

            MeetingController.hasOngoingVideoMeeting = !meetingId.isNullOrEmpty()

            meetingId?.takeIf { it.isNotEmpty() }?.let {
                // Runs on every poll that returns a non-empty id, so launchCall is invoked again
                // each interval while the meeting lasts.
                AppManager.get().launchCall(it, patientName)
            }
        }
    }

    private fun fetchUpcomingMeeting() {
        if (!Session.instance.hasSessionId()) {
            return
        }

        MeetingAPI.fetchUpcomingMeeting { meeting ->
            if (meeting != null) {
                // Mark preferred idle timeout and ask permissions if needed
                MeetingController.shouldDisableIdleTimer = meeting.shouldDisableIdleTimer
                if (meeting.needsVideoAudioPermission) {
                    // Emitted on every poll while the upcoming meeting still reports that it needs
                    // permission.
                    MeetingController.askPermissionsSubject.onNext(AskPermissionsEvent())
                }
            } else {
                // With no upcoming meeting the flag is reset, so an earlier meeting's setting does
                // not persist.
                MeetingController.shouldDisableIdleTimer = false
            }
        }
    }

}
