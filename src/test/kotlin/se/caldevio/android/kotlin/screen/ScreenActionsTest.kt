/*
 * Taps each action type on the server's actions screen in ScreenActivity and checks what follows:
 * the activity started next, the result the screen finishes with, a dialog's text, or the server's
 * notes, session and device id. actions() opens a fresh screen for each step because several
 * actions finish it. Some actions run through process-wide objects that still hold the suite's
 * first app, so those checks read that app's instrumentation instead.
 */
package se.caldevio.android.kotlin.screen

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.launch.LauncherActivity
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.login.sso.SSOActivity
import se.caldevio.android.kotlin.util.AdjustTracker
import se.caldevio.android.kotlin.util.Device

/**
 * The actions screen (home → Actions): each action type the screen handles, tapped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ScreenActionsTest {
    /**
     * The host is started at construction, one per test instance, and stopped after each test.
     */
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    private fun actions(): Activity =
        host.open(ScreenActivity::class.java, ScreenActivity.intent(host.app, "/api/view/screen/actions"))

    /** The view of the showing dialog that shows [text]. */
    private fun inDialog(text: String): View = host.runUntil {
        // Only a dialog that is still showing is searched. The first view matching text is
        // returned, and null keeps runUntil polling.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ArrayList<View>().also { dialog?.window?.decorView?.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull()
    }

    /**
     * Searches depth first, the view itself before its children in order. It returns null when
     * there is no EditText.
     */
    private fun View.editText(): EditText? =
        this as? EditText ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }

    @Test
    fun actionsThatOpenSomethingElseStartIt() {
        val main = host.open(MainActivity::class.java, host.launch())
        host.tap(main, "Actions")
        val screen = host.open(ScreenActivity::class.java, host.nextStarted())
        // (an https url goes through URLScheme's app links, which in this process-wide object belong to an earlier test's app)
        mapOf(
            "Open the playground" to "se.caldevio.android.kotlin.screen.playground.PlaygroundScreenActivity",
            "Start a flow" to "se.caldevio.android.kotlin.flow.ui.FlowActivity",
            "Start a flex" to "se.caldevio.android.kotlin.flex.FlexActivity",
        ).forEach { (button, expected) ->
            host.tap(screen, button)
            // The button text is the failure message, so a mismatch names the action.
            assertEquals(button, expected, host.nextStarted().component?.className)
        }
        // SSO starts from AdjustTracker.context: in this process-wide object, the app of the suite's first test
        val trackerThread = ReflectionHelpers.getField<ActivityThread>((AdjustTracker.context as Application).baseContext, "mMainThread")
        listOf("Log in with SSO", "Log in with SSO (old part)").forEach { button ->
            host.tap(screen, button)
            val intent = host.runUntil { ReflectionHelpers.callInstanceMethod<Intent?>(shadowOf(trackerThread.instrumentation), "getNextStartedActivity") }
            assertEquals(button, SSOActivity::class.java.name, intent.component?.className)
        }
        // Do nothing must leave the app's started-activity queue empty.
        host.tap(screen, "Do nothing")
        assertNull(shadowOf(host.app).nextStartedActivity)
    }

    @Test
    fun viewOpensAScreenDismissAndBackClose() {
        val screen = actions()
        host.tap(screen, "Open a screen")
        host.tap(screen, "Close")
        assertTrue(screen.isFinishing)
        // The screen must finish with exactly this result code after the Close action.
        assertEquals(11255, shadowOf(screen).resultCode)

        val other = actions()
        host.tap(other, "Go back")
        assertTrue(other.isFinishing)
    }

    @Test
    fun reloadShowsWhatTheServerHasNow() {
        val notes = host.open(ScreenActivity::class.java, ScreenActivity.intent(host.app, "/api/view/actions/notes"))
        host.waitForText(notes, "No notes yet")
        // The note is added while holding the server state's monitor, so it doesn't interleave
        // with other code synchronized on that object.
        synchronized(host.server.state) { host.server.screens.notes += "Call the clinic" }
        host.tap(notes, "Reload")
        host.waitForText(notes, "Call the clinic")
    }

    @Test
    fun httpActionCallsTheServerThenCompletesAsItSays() {
        // Each step opens a fresh actions screen, because the action before may have finished its
        // screen.
        val screen = actions()
        host.tap(screen, "Add a note")
        host.waitForText(screen, "Bring ID")

        val second = actions()
        host.tap(second, "Add a note and say welcome")
        host.waitForText(second, "Meet a doctor by video, from home.")
        host.tap(second, "Close")

        val third = actions()
        host.tap(third, "Clear notes and close")
        host.runUntil { third.isFinishing.takeIf { it } }
        // The clear action must have emptied the server's notes by the time the screen is
        // finishing.
        assertEquals(emptyList<String>(), host.server.screens.notes)

        host.tap(actions(), "Add a note and restart")
        assertEquals(LauncherActivity::class.java.name, host.nextStarted().component?.className)
        // The notes hold only the restart note, since the step before cleared them.
        assertEquals(listOf("Restarted"), host.server.screens.notes)
    }

    @Test
    fun actionListAndIconAlertRunTheChosenAction() {
        val screen = actions()
        host.tap(screen, "Choose from a list")
        // The list dialog and the icon alert must both run the chosen action, whose text then
        // shows on the screen.
        inDialog("Say welcome").performClick()
        host.waitForText(screen, "Meet a doctor by video, from home.")

        val other = actions()
        host.tap(other, "Show an alert")
        inDialog("Say welcome").performClick()
        host.waitForText(other, "Meet a doctor by video, from home.")
    }

    @Test
    fun submitPasswordShowsTheServersErrorOrUpdatesTheSession() {
        val screen = actions()
        // The first EditText found in the window is used as the password field.
        val password = host.runUntil { screen.window.decorView.editText() }
        password.setText("not-it")
        host.tap(screen, "Check my password")
        // A wrong password must show the server's error text in a dialog.
        inDialog("That is not your password.")

        // The right password is the server's first user's. Success restarts at LauncherActivity,
        // and the session id becomes the newest session the server holds for that user.
        password.setText(host.server.state.users().first().password)
        host.tap(screen, "Check my password")
        assertEquals(LauncherActivity::class.java.name, host.nextStarted().component?.className)
        val user = host.server.state.users().first()
        assertEquals(host.server.state.sessionsOf(user).last().id, Session.instance.get())
    }

    @Test
    fun forgetDeviceLogsOutAndStoreReviewAsksPlay() {
        val screen = actions()
        host.tap(screen, "Rate the app")
        // Play's review service is the host's part: its request is made, and fails here
        host.runUntil { ShadowLog.getLogsForTag("PlayCore").firstOrNull { "requestInAppReview" in it.msg } }

        // Forgetting the device must restart at LauncherActivity and clear both the stored device
        // id and the session id.
        host.tap(screen, "Forget this device")
        assertEquals(LauncherActivity::class.java.name, host.nextStarted().component?.className)
        assertNull(Device.get().id)
        assertTrue(!Session.hasSessionId())
    }
}
