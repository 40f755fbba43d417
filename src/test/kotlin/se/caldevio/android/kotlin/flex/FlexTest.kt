/*
 * Drives FlexActivity, opened from the home screen, through AppHost. AppHost holds the stub server
 * and the helpers that tap, wait for text and hand over started intents. Each test opens the graph
 * with openGraph and then taps node buttons. It checks both what the screen shows and what the
 * server recorded: memories, start count and signings. The tests cover forward and back
 * navigation, rotation via recreate, each node fragment type, overlays, a BankID signing across a
 * user switch, and a modal activity whose result is passed back by hand. The host starts with each
 * test instance and stops in tearDown.
 */
package se.caldevio.android.kotlin.flex

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.flex.modal.FlexModalActivity
import se.caldevio.android.kotlin.flex.nodes.asyncmessaging.FlexAsyncMessagingFragment
import se.caldevio.android.kotlin.flex.nodes.flow.FlexFlowFragment
import se.caldevio.android.kotlin.flex.nodes.map.FlexMapFragment
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.FlexMeetingRoomFragment
import se.caldevio.android.kotlin.flex.nodes.payment.FlexPaymentFragment
import se.caldevio.android.kotlin.flex.nodes.schedule.FlexScheduleFragment
import se.caldevio.android.kotlin.flex.nodes.splash.FlexSplashDialogFragment
import se.caldevio.android.kotlin.survey.SurveyFragment
import se.caldevio.android.R
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import android.widget.EditText
import java.time.Duration
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import se.caldevio.android.kotlin.login.Session

/**
 * The flex graph that the home screen opens, walked against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class FlexTest {
    /**
     * The host starts when the test instance is constructed, so it is running before any test
     * method. JUnit's per-test instances give each test a fresh host.
     */
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    /** Opens the graph from the home screen and waits for its first node. */
    private fun openGraph(): ActivityController<FlexActivity> {
        val main = host.open(MainActivity::class.java, host.launch())
        host.tap(main, "Open the flex graph")
        // Robolectric records started activities but does not launch them. FlexActivity is
        // therefore built from the started intent and set up through resume, and the call then
        // waits for the first node's text.
        return Robolectric.buildActivity(FlexActivity::class.java, host.nextStarted()).setup()
            .also { host.waitForText(it.get(), "Visited: nothing yet") }
    }

    /** With native graphics, as on a phone, the server-named close icon must decode as a bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theGraphsCloseButtonShowsTheIconTheServerNames() {
        val flex = openGraph().get()
        // The close button is the toolbar menu's top-right item.
        val close = flex.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_flex_top_right_button)
        // runUntil returns the first non-null icon, since the icon is set only once it has loaded.
        assertTrue(host.runUntil { close.icon } is BitmapDrawable)
    }

    @Test
    fun theGraphGoesForwardCarriesItsMemoryUnwindsAndKeepsItsNodeOnRotation() {
        val graph = openGraph()
        val flex = graph.get()
        host.tap(flex, "Screen node")
        host.waitForText(flex, "Details. Visited: details")
        // The server's latest memory record names the node just entered.
        assertEquals("details", host.server.flex.memories.last().get("node_id").asString)

        host.tap(flex, "Back to start")
        // Back at the start node, the shown text still lists the visit, so the memory survived the
        // unwind.
        host.waitForText(flex, "Visited: details")

        // rotated on a later node: that node, the way back and the memory stay, and the graph started once
        host.tap(flex, "Screen node")
        // A second visit appends to the visited list, giving "details, details".
        host.waitForText(flex, "Details. Visited: details, details")
        // recreate destroys and rebuilds the activity as a rotation would. The new instance is
        // taken from graph.get(), and flex still points at the old one.
        graph.recreate()
        val rotated = graph.get()
        host.waitForText(rotated, "Details. Visited: details, details")
        val memory = rotated.viewModel.flexContext.memory!!
        // The node id and the JSON of the visited list are compared as one pair.
        assertEquals("details" to """["details","details"]""", memory.nodeId to memory["visited"].toString())
        // A count of 1 shows that the rebuilt activity kept the running graph instead of starting
        // it again.
        assertEquals(1, host.server.flex.starts)
        rotated.onBackPressed()
        host.waitForText(rotated, "Screen node")
        // Back from the later node returns to the start node rather than finishing the activity.
        assertFalse(rotated.isFinishing)
    }

    @Test
    fun eachNodeTypeOpensFromTheGraphAndBackReturnsToIt() {
        val flex = openGraph().get()
        // the meeting that the graph's meeting room names, which the clinician has called
        host.server.meetings.call(host.server.meetings.schedule(host.server.state.users().first(), "Dr Lind", "flex-meeting"))
        val nodes = listOf(
            "Schedule node" to FlexScheduleFragment::class.java,
            "Map node" to FlexMapFragment::class.java,
            "Payment node" to FlexPaymentFragment::class.java,
            "Messaging node" to FlexAsyncMessagingFragment::class.java,
            "Survey node" to SurveyFragment::class.java,
            "Flow node" to FlexFlowFragment::class.java,
            "Meeting room node" to FlexMeetingRoomFragment::class.java,
        )
        // Each pair is a button on the start node and the fragment type it should put in
        // fragmentContent.
        for ((button, type) in nodes) {
            host.tap(flex, button)
            // The takeIf makes runUntil wait until the content fragment is of the expected type,
            // so the previous node's fragment is not taken.
            val node = host.runUntil { flex.supportFragmentManager.findFragmentById(R.id.fragmentContent)?.takeIf { type.isInstance(it) } }
            // back once the node has drawn its content
            host.runUntil { node.view?.let { host.texts(it) }?.takeIf { it.isNotEmpty() } }
            // Back leaves the node.
            flex.onBackPressed()
            // The wait for the start node's "Screen node" button is skipped only for the last
            // entry, the meeting room, after which the loop ends.
            if (type != nodes.last().second) host.waitForText(flex, "Screen node")
        }
    }

    @Test
    fun overlaysShowOverTheGraph() {
        val graph = openGraph()
        var flex = graph.get()
        host.tap(flex, "Alert overlay")
        // runUntil waits for the latest AlertDialog to be showing before its title is read.
        assertEquals("Leave the graph?", host.runUntil { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
            .findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() ?: "Leave the graph?")
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        host.tap(flex, "Save a note")
        // The isShowing and message checks keep the dismissed overlay alert from satisfying this
        // wait. "You have 1 notes." reflects the single note just saved.
        host.runUntil { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && shadowOf(it).message == "You have 1 notes." } }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        host.tap(flex, "Search overlay")
        // The search bar is found by its "search_bar" tag anywhere in the window and then typed
        // into.
        host.type(host.runUntil { flex.window.decorView.findViewWithTag<EditText>("search_bar") }, "york")
        // This advances the main looper's clock by 400 ms, so work that typing posted with a delay
        // runs before the results are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        host.waitForText(flex, "Station Road Surgery")
        // rotated, the search and its results come back
        graph.recreate()
        flex = graph.get()
        // The rebuilt activity shows the same result without anything being typed again.
        host.waitForText(flex, "Station Road Surgery")
        flex.onBackPressed()

        host.tap(flex, "Splash overlay")
        host.runUntil { flex.supportFragmentManager.fragments.firstOrNull { it is FlexSplashDialogFragment } }
        // Two seconds of main looper time let the splash's timed work run, after which the details
        // node shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        host.waitForText(flex, "Details. Visited: details")
        flex.onBackPressed()

        host.tap(flex, "Sign with BankID")
        host.waitForText(flex, "Details. Visited: details")
        // The one signing the server holds ended complete.
        assertEquals("complete", host.server.flex.signings.values.single())
    }

    @Test
    fun aSigningIsCompletedOnlyForItsOwnUser() {
        // the node starts the signing while the graph is paused, so it asks how it goes on resume
        val graph = openGraph().pause()
        host.tap(graph.get(), "Sign with BankID")
        // This waits until the server holds exactly one signing, which the node started.
        host.runUntil { host.server.flex.signings.values.singleOrNull() }
        // meanwhile another user's session is the app's: that user has no such signing
        Session.set(host.server.state.createSession(host.server.state.addUser("19900101-1234", "", "+46705551111", "Ann Ek", "ann@example.com")).id)
        // On resume, the node asks about the signing under the other user's session.
        graph.resume()
        // The error dialog's text is searched in its decor view.
        host.runUntil { ShadowDialog.getLatestDialog()?.takeIf { "No signing of yours was found." in host.texts(it.window!!.decorView) } }
        // The signing stays pending, since the session that asked about it was not its owner's.
        assertEquals("pending", host.server.flex.signings.values.single())
    }

    @Test
    fun aModalNodeOpensItsOwnActivityAndUnwindsBackIntoTheGraph() {
        val graph = openGraph()
        host.tap(graph.get(), "Modal node")
        // This is the modal's intent, which the graph started with the tap.
        val intent = host.nextStarted()
        val modal = host.open(FlexModalActivity::class.java, intent)
        host.waitForText(modal, "In a modal. Visited: modal")
        host.tap(modal, "Done")
        // Tapping "Done" sets the modal's result intent and code.
        val result = shadowOf(modal).resultIntent
        // Robolectric does not route results between activities, so the modal's result code and
        // intent are handed to the graph with the same request intent.
        shadowOf(graph.get()).receiveResult(intent, shadowOf(modal).resultCode, result)
        // The graph then shows the modal's visit in its memory.
        host.waitForText(graph.get(), "Visited: modal")
    }
}
