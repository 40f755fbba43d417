package se.caldevio.android.kotlin.meeting

import android.content.Context
import android.widget.FrameLayout
import java.util.Timer
import java.util.TimerTask
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import org.koin.core.context.GlobalContext
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.usecases.HangUpVideoMeetingUseCase
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.meeting.api.MeetingAPI
import se.caldevio.android.kotlin.meeting.api.VideoSession
import se.caldevio.android.kotlin.meeting.event.StateEvent
import se.caldevio.android.kotlin.meeting.event.eventNotifier
import se.caldevio.android.kotlin.util.string
import se.caldevio.android.utils.DateTimeUtil

/**
 * Runs the meeting screen's video meeting: looks the meeting and its video session up, builds the
 * video controller once the screen has its video frames, forwards the screen's controls to it, and
 * polls whether the meeting is still ongoing while the other side is away. The screen hears of
 * each step as a [StateEvent.State] on the app's event bus.
 */
class MeetingViewManager private constructor() {

    private var state: StateEvent.State by eventNotifier(StateEvent.State.IDLE)
    private var meetingId: String? = null
    private var videoSession: VideoSession.OpenTokSession? = null
    private var videoController: VideoControllerInterface? = null
    private var ongoingMeetingTimer: Timer? = null

    /**
     * Checks that [meetingId] is the ongoing meeting, then fetches its video session. SUCCESS once
     * the session is known; ERROR when the meeting is another one or a call fails. A controller that
     * already runs for this meeting is kept.
     */
    fun getOngoingMeeting(meetingId: String) {
        if (this.meetingId == meetingId && videoController != null) {
            return
        }
        MeetingAPI.getOngoingVideoMeeting { ongoing ->
            if (ongoing?.string("meeting_id") != meetingId) {
                RemoteLog.w(TAG, "Meeting $meetingId is not the ongoing meeting")
                state = StateEvent.State.ERROR
                return@getOngoingVideoMeeting
            }
            MeetingAPI.getMeetingVideoSession(meetingId) { response ->
                val session = response?.openTokSession
                if (session == null) {
                    RemoteLog.w(TAG, "No video session for meeting $meetingId")
                    state = StateEvent.State.ERROR
                } else {
                    this.meetingId = meetingId
                    videoSession = session
                    state = StateEvent.State.SUCCESS
                }
            }
        }
    }

    fun missingMeetingId() {
        RemoteLog.e(TAG, "Meeting screen opened without a meeting id")
        state = StateEvent.State.ERROR
    }

    /**
     * Builds the controller on the fetched session, with the other side's video in [primary] and
     * the user's own in [thumbnail]. Any earlier controller is disconnected first.
     */
    fun createVideoController(context: Context, primary: FrameLayout, thumbnail: FrameLayout) {
        val session = videoSession ?: return
        videoController?.sessionDisconnect()
        videoController = OpentokController(context, session, primary, thumbnail)
    }

    fun switchCamera() {
        videoController?.switchCamera()
    }

    /**
     * The new audio state; null without a controller.
     */
    fun toggleAudio(): Boolean? = videoController?.toggleAudio()

    fun toggleVideo(): Boolean? = videoController?.toggleVideo()

    fun activityResume() {
        videoController?.onResume()
    }

    fun activityPause() {
        videoController?.onPause()
    }

    fun reconnect() {
        videoController?.reconnect()
    }

    /**
     * The user asked to try the connection again.
     */
    fun shouldReconnect() {
        reconnect()
    }

    fun disableLocalVideo() {
        videoController?.disableLocalVideo()
    }

    fun enableLocalVideo() {
        videoController?.enableLocalVideo()
    }

    /**
     * Polls the ongoing meeting at the configured interval; once it is no longer this meeting,
     * polling stops and MEETING_ENDED_ERROR is posted.
     */
    fun startOngoingMeetingTimer() {
        stopOngoingMeetingTimer()
        val interval = DateTimeUtil.getOngoingMeetingPollerIntervalInMillis()
        ongoingMeetingTimer = Timer().apply {
            val timer = this
            schedule(object : TimerTask() {
                override fun run() {
                    MeetingAPI.getOngoingVideoMeeting { ongoing ->
                        // An answer for a timer that has since been stopped or replaced is ignored.
                        if (ongoingMeetingTimer !== timer) return@getOngoingVideoMeeting
                        // A failed call (null) says nothing about the meeting; the next poll asks again.
                        if (ongoing != null && ongoing.string("meeting_id") != meetingId) {
                            stopOngoingMeetingTimer()
                            state = StateEvent.State.MEETING_ENDED_ERROR
                        }
                    }
                }
            }, interval, interval)
        }
    }

    fun stopOngoingMeetingTimer() {
        ongoingMeetingTimer?.cancel()
        ongoingMeetingTimer?.purge()
        ongoingMeetingTimer = null
    }

    /**
     * Leaves the meeting: polling stops and the session is disconnected and forgotten.
     */
    fun stopMeeting() {
        stopOngoingMeetingTimer()
        videoController?.sessionDisconnect()
        videoController = null
        videoSession = null
        meetingId = null
    }

    /**
     * Ends the call for both sides: the meeting is left, then ended on the server through its
     * hang-up endpoint (as the flex meeting room does), and [onHungUp] runs once the server has.
     */
    fun hangUpVideoCall(meetingId: String, onHungUp: () -> Unit) {
        stopMeeting()
        GlobalContext.get().get<HangUpVideoMeetingUseCase>().execute(object : DisposableSingleObserver<Unit>() {
            override fun onSuccess(result: Unit) = onHungUp()
            override fun onError(e: Throwable) = RemoteLog.w(TAG, "Meeting not hung up: ${e.message}")
        }, HangUpVideoMeetingUseCase.Parameters(meetingId))
    }

    companion object {
        private const val TAG = "MeetingViewManager"
        private val instance = MeetingViewManager()

        @JvmStatic
        fun get() = instance
    }
}
