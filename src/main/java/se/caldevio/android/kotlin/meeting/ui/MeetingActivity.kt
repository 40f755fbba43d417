/*
 * Hosts a video meeting in one fragment and, when the fragment reports the meeting finished,
 * tracks completion and opens an evaluation screen in a fresh task. The meeting id and optional
 * info travel in the intent built by createIntent and are read back from it, both in onCreate and
 * when building the evaluation URL. Back presses are swallowed, so the meeting is left only
 * through onFinishMeeting.
 */
package se.caldevio.android.kotlin.meeting.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import se.caldevio.android.HeartBeatActivity
import se.caldevio.android.R
import se.caldevio.android.config.Config
import se.caldevio.android.helpers.LogHelper
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.evaluation.ui.EvaluationScreenActivity
import se.caldevio.android.kotlin.meeting.calling.model.MeetingInfo
import se.caldevio.android.kotlin.tracker.CoreFunnelMeetingComplete
import se.caldevio.android.kotlin.tracker.SnowplowTracker

class MeetingActivity : HeartBeatActivity(), MeetingFragment.Listener {

    companion object {
        private const val ARG_MEETING_ID = "id"
        private const val ARG_MEETING_INFO = "info"

        /**
         * Meeting info goes in as a parcelable extra and may be null; the fragment then receives
         * null.
         */
        fun createIntent(context: Context, meetingId: String, meetingInfo: MeetingInfo?): Intent {
            return Intent(context, MeetingActivity::class.java)
                .putExtra(ARG_MEETING_ID, meetingId)
                .putExtra(ARG_MEETING_INFO, meetingInfo)
        }
    }

    private val LOG_TAG = "MEETING_ACTIVITY"
    private var meetingId: String? = null
    private var meetingInfo: MeetingInfo? = null

    private fun getMeetingId(): String? = intent.getStringExtra(ARG_MEETING_ID)
    private fun getMeetingInfo(): MeetingInfo? = intent.getParcelableExtra(ARG_MEETING_INFO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When config enables it, FLAG_SECURE blocks screenshots and screen recording of the
        // meeting window.
        val preventCapture = Config.meetingVideoPreventCapture()
        if(preventCapture) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        setContentView(R.layout.activity_meeting)

        // With no meeting id the activity stays open with an empty container, because no fragment
        // is added.
        val meetingId = getMeetingId() ?: return

        supportFragmentManager.beginTransaction()
            .replace(R.id.video_container, MeetingFragment.newInstance(meetingId, getMeetingInfo()))
            .commit()
    }

    override fun onBackPressed() {
        // ignore back click on meeting screen
        LogHelper.i(LOG_TAG,"User tried to go back from meeting activity")
    }

    override fun onFinishMeeting() {
        SnowplowTracker.get()
            .track(CoreFunnelMeetingComplete)

        // Any launch type other than screen is logged remotely as an error, then falls back to the
        // screen evaluation.
        when (Config.getPostMeetingLaunchType()) {
            Config.PostMeetingLaunchType.screen -> launchScreenEvaluation()
            else -> {
                RemoteLog.e("Evaluation", "Evaluation type not set by config. Fallback to screen evaluation..")
                launchScreenEvaluation()
            }
        }
    }

    private fun launchScreenEvaluation() {
        startActivity(
            EvaluationScreenActivity.intent(context, Config.getEvaluationScreenUrl() + "?meeting_id=${getMeetingId()}").apply{
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        )
    }
}
