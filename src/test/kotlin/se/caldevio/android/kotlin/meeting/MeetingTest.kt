/*
 * Runs the video-meeting flow end to end under Robolectric. Each test starts an AppHost whose
 * server schedules a meeting, calls it and has the clinician join. The test then launches the app
 * and follows the activities it starts: ringing() yields the DoctorCallingActivity, and
 * inMeeting() answers it and waits for the MeetingActivity's primary video. The tests act on views
 * and dialogs, then poll the server's meeting record (connections, timeline, photos, status)
 * through host.runUntil. Every activity built through open() is recorded in opened, so tearDown
 * can destroy it before the meeting manager and the host are stopped.
 */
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
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.config.AppConfig
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.evaluation.ui.EvaluationScreenActivity
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.flex.models.FlexMeetingRoomNode
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models.MeetingVideoControlConfig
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
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host, and
     * tearDown stops only that one.
     */
    private val host = AppHost()
    /**
     * Holds the controllers of every activity built through open(), so tearDown can run each of
     * them to the end of its lifecycle.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        // Controllers whose activity is already destroyed are skipped, so no lifecycle is driven
        // past destroy a second time.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // The manager is reached through get() rather than through this test's objects, so its
        // meeting is stopped here. This runs after the activities are destroyed and before the
        // host goes down.
        MeetingViewManager.get().stopMeeting()
        host.stop()
    }

    /** A meeting whose clinician calls and has joined the video; the app started and its poller rang. */
    private fun ringing(): Pair<MeetingRoutes.Meeting, DoctorCallingActivity> {
        // The host must be started before its server is touched. The meeting is scheduled, called
        // and joined by the clinician before launch, so the app finds a ringing call as soon as it
        // starts.
        host.start()
        val meetings = host.server.meetings
        val meeting = meetings.schedule(host.server.state.users().first(), "Dr Lind")
        meetings.call(meeting)
        meetings.joinClinician(meeting)
        val first = host.launch()
        // The launch intent may itself target the calling screen. Otherwise the test waits until
        // the app starts DoctorCallingActivity, and any other activity started meanwhile is passed
        // over.
        return meeting to open(DoctorCallingActivity::class.java, first.takeIf { it.component?.className == DoctorCallingActivity::class.java.name } ?: started(DoctorCallingActivity::class.java))
    }

    /**
     * setup() runs the activity through create, start, resume and visible. The controller is
     * recorded so tearDown can finish it.
     */
    private fun <A : Activity> open(type: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /**
     * Each poll pops one intent from the app's started-activity queue, and takeIf turns any intent
     * of another type into null. Intents that don't match are therefore dropped and can't be read
     * by a later check.
     */
    private fun started(type: Class<out Activity>): Intent =
        host.runUntil { shadowOf(host.app).nextStartedActivity?.takeIf { it.component?.className == type.name } }

    /** Answered: the meeting room with both streams shown. */
    private fun inMeeting(): Pair<MeetingRoutes.Meeting, MeetingActivity> {
        val (meeting, calling) = ringing()
        // Answering starts MeetingActivity. The room counts as joined once its primary video
        // container holds exactly one child view.
        calling.findViewById<View>(R.id.doctor_calling_answer).performClick()
        val room = open(MeetingActivity::class.java, started(MeetingActivity::class.java))
        host.runUntil { room.findViewById<FrameLayout>(R.id.primaryVideoView).childCount.takeIf { it == 1 } }
        return meeting to room
    }

    @Test
    fun answeringJoinsTheVideoAndTheControlsWork() {
        val (meeting, room) = inMeeting()
        assertEquals(1, room.findViewById<FrameLayout>(R.id.thumbnailVideoView).childCount)
        // Both waits hit the server: it must hold one connection for the meeting, and its timeline
        // must contain the patient-connecting event the app reports.
        host.runUntil { meeting.connections.takeIf { it.size == 1 } }
        host.runUntil { meeting.timeline.takeIf { "VIDEO_PATIENT_CONNECTING" in it } }
        // another poll while the room is up does not ring again
        AppManager.get().launchCall(meeting.id, meeting.clinician)
        // generateSequence stops at the first null, so none() drains every activity started since
        // the last read. The calling screen must not be among them.
        assertTrue(generateSequence { shadowOf(host.app).nextStartedActivity }.none { it.component?.className == DoctorCallingActivity::class.java.name })

        // The colour is resolved from the resource in the room's own context and compared with the
        // card's default background colour.
        room.findViewById<View>(R.id.toggleMuteBtn).performClick()
        assertEquals(ContextCompat.getColor(room, R.color.meetingVideoControlDisabledBackground),
            room.findViewById<CardView>(R.id.toggleMuteBtn).cardBackgroundColor.defaultColor)
        // A tap on the thumbnail shows its minimize control, and a tap on that control hides it
        // again.
        room.findViewById<View>(R.id.thumbnailVideoView).performClick()
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.minimizeThumbnail).visibility)
        room.findViewById<View>(R.id.minimizeThumbnail).performClick()
        assertEquals(View.GONE, room.findViewById<View>(R.id.minimizeThumbnail).visibility)

        // The photo panel counts as open once its header text shows. Exactly one photo must then
        // reach the server's meeting record.
        room.findViewById<View>(R.id.uploadPhotosButton).performClick()
        host.waitForText(room, "Send Dr Lind a photo")
        // a photo taken with the camera from the panel goes to the meeting
        host.takePhoto(room, "Add photo")
        host.runUntil { meeting.photos.takeIf { it.size == 1 } }
    }

    @Test
    fun aDroppedConnectionReconnects() {
        val (meeting, room) = inMeeting()
        // Drops the video service's connections. The app must answer with an alert whose positive
        // button reconnects.
        VideoService.dropConnections()
        val alert = host.runUntil { ShadowAlertDialog.getLatestAlertDialog() }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A reconnect is a second connection on the server, so the count goes from 1 to 2. The
        // primary video container must then hold one child again.
        host.runUntil { meeting.connections.size.takeIf { it == 2 } }
        host.runUntil { room.findViewById<FrameLayout>(R.id.primaryVideoView).childCount.takeIf { it == 1 } }
    }

    @Test
    fun hangingUpEndsTheCallAndOpensTheEvaluation() {
        val (meeting, room) = inMeeting()
        // Hang-up first asks for confirmation in an AppCompat AlertDialog. Confirming must start
        // the evaluation screen, and the server must mark the meeting ended.
        room.findViewById<View>(R.id.hangUpBtn).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        started(EvaluationScreenActivity::class.java)
        assertEquals("ended", meeting.status)
    }

    /** The flex graph's meeting_room node (the stand-in's FlexRoutes serves the graph; here its node data opens the room). */
    @Test
    fun theFlexMeetingRoomJoinsRunsTheServiceAndLeavesOnHangUp() {
        // Sets up the server the same way as ringing(), but the room is reached through the flex
        // graph instead of the calling screen.
        host.start()
        val meeting = host.server.meetings.schedule(host.server.state.users().first(), "Dr Lind")
        host.server.meetings.call(meeting)
        host.server.meetings.joinClinician(meeting)
        host.launch()
        // AppManager, a process singleton, keeps the first test's Koin: this Koin's config gets the start's app_config
        GlobalContext.get().get<AppConfigManager>().config =
            GsonInstance.default.fromJson(host.server.state.data.json("start.json").asJsonObject["app_config"], AppConfig::class.java)
        // FlexActivity is built directly, and the meeting-room node is pushed as a forward
        // navigation. The node is built from the meeting id, a Finish navigation, a control config
        // with hangupEnabled set, a photo screen path and a FlexHttpCall to the meeting's room
        // endpoint.
        val flex = open(FlexActivity::class.java, Intent(host.app, FlexActivity::class.java))
        flex.viewModel.handleNavigation(FlexNavigation.Forward(FlexMeetingRoomNode(
            "room", meeting.id, FlexNavigation.Finish(), null, MeetingVideoControlConfig(hangupEnabled = true),
            "/api/meeting/photos/screen", FlexHttpCall("/api/meeting/${meeting.id}/room"))))
        // The safe calls keep polling while subscriberContainer is not yet in the view tree. The
        // wait ends once the container holds one child.
        host.runUntil { flex.findViewById<FrameLayout>(R.id.subscriberContainer)?.childCount?.takeIf { it == 1 } }
        host.runUntil { meeting.connections.takeIf { it.size == 1 } }

        // the ongoing-call service, as the system runs it: its notification brings the room back
        val service = Robolectric.buildService(VideoMeetingService::class.java,
            shadowOf(host.app).nextStartedService.also { assertEquals(VideoMeetingService::class.java.name, it.component?.className) })
            .create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(FlexActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
        // Only the newest vital-signs report is checked on each poll. It must carry both audio and
        // accessibility fields.
        host.runUntil { host.server.misc.vitalSigns.lastOrNull()?.takeIf { it.has("audio") && it.has("accessibility") } }

        // A confirmed hang-up in the flex room must finish FlexActivity and mark the meeting ended
        // on the server.
        flex.findViewById<View>(R.id.hangUpBtn).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.runUntil { flex.isFinishing.takeIf { it } }
        assertEquals("ended", meeting.status)
    }

    @Test
    fun decliningCancelsTheMeeting() {
        val (meeting, calling) = ringing()
        // Declining must reach the server, which marks the meeting cancelled, and it must finish
        // the calling screen.
        calling.findViewById<View>(R.id.doctor_calling_decline).performClick()
        host.runUntil { meeting.status.takeIf { it == "cancelled" } }
        assertTrue(calling.isFinishing)
    }
}
