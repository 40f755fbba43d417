package se.caldevio.android.kotlin.meeting

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.opentok.android.VideoService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.evaluation.ui.EvaluationScreenActivity
import se.caldevio.android.kotlin.meeting.calling.ui.DoctorCallingActivity
import se.caldevio.android.kotlin.meeting.ui.MeetingActivity
import se.caldevio.android.stubs.server.MeetingRoutes

/**
 * Video meetings from the app's start with a session, against the stand-in server and the
 * in-process video service: the poller rings, answering joins the video, the room's controls, a
 * dropped connection, hang-up and decline.
 */
@RunWith(RobolectricTestRunner::class)
class MeetingTest {
    private val host = AppHost()
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        MeetingViewManager.get().stopMeeting()
        host.stop()
    }

    /** A meeting whose clinician calls and has joined the video; the app started and its poller rang. */
    private fun ringing(): Pair<MeetingRoutes.Meeting, DoctorCallingActivity> {
        host.start()
        val meetings = host.server.meetings
        val meeting = meetings.schedule(host.server.state.users().first(), "Dr Lind")
        meetings.call(meeting)
        meetings.joinClinician(meeting)
        val first = host.launch()
        return meeting to open(DoctorCallingActivity::class.java, first.takeIf { it.component?.className == DoctorCallingActivity::class.java.name } ?: started(DoctorCallingActivity::class.java))
    }

    private fun <A : Activity> open(type: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    private fun started(type: Class<out Activity>): Intent =
        host.runUntil { shadowOf(host.app).nextStartedActivity?.takeIf { it.component?.className == type.name } }

    /** Answered: the meeting room with both streams shown. */
    private fun inMeeting(): Pair<MeetingRoutes.Meeting, MeetingActivity> {
        val (meeting, calling) = ringing()
        calling.findViewById<View>(R.id.doctor_calling_answer).performClick()
        val room = open(MeetingActivity::class.java, started(MeetingActivity::class.java))
        host.runUntil { room.findViewById<FrameLayout>(R.id.primaryVideoView).childCount.takeIf { it == 1 } }
        return meeting to room
    }

    @Test
    fun answeringJoinsTheVideoAndTheControlsWork() {
        val (meeting, room) = inMeeting()
        assertEquals(1, room.findViewById<FrameLayout>(R.id.thumbnailVideoView).childCount)
        assertEquals(1, meeting.connections.size)
        host.runUntil { meeting.timeline.takeIf { "VIDEO_PATIENT_CONNECTING" in it } }
        // another poll while the room is up does not ring again
        AppManager.get().launchCall(meeting.id, meeting.clinician)
        assertNull(shadowOf(host.app).nextStartedActivity)

        room.findViewById<View>(R.id.toggleMuteBtn).performClick()
        assertEquals(ContextCompat.getColor(room, R.color.meetingVideoControlDisabledBackground),
            room.findViewById<CardView>(R.id.toggleMuteBtn).cardBackgroundColor.defaultColor)
        room.findViewById<View>(R.id.thumbnailVideoView).performClick()
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.minimizeThumbnail).visibility)
        room.findViewById<View>(R.id.minimizeThumbnail).performClick()
        assertEquals(View.GONE, room.findViewById<View>(R.id.minimizeThumbnail).visibility)

        room.findViewById<View>(R.id.uploadPhotosButton).performClick()
        host.waitForText(room, "Send Dr Lind a photo")
    }

    @Test
    fun aDroppedConnectionReconnects() {
        val (meeting, room) = inMeeting()
        VideoService.dropConnections()
        val alert = host.runUntil { ShadowAlertDialog.getLatestAlertDialog() }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.runUntil { meeting.connections.size.takeIf { it == 2 } }
        host.runUntil { room.findViewById<FrameLayout>(R.id.primaryVideoView).childCount.takeIf { it == 1 } }
    }

    @Test
    fun hangingUpEndsTheCallAndOpensTheEvaluation() {
        val (meeting, room) = inMeeting()
        room.findViewById<View>(R.id.hangUpBtn).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        started(EvaluationScreenActivity::class.java)
        assertEquals("cancelled", meeting.status)
    }

    @Test
    fun decliningCancelsTheMeeting() {
        val (meeting, calling) = ringing()
        calling.findViewById<View>(R.id.doctor_calling_decline).performClick()
        host.runUntil { meeting.status.takeIf { it == "cancelled" } }
        assertTrue(calling.isFinishing)
    }
}
