/*
 * Drives the app through AppHost from a logged-out start. On the login screen, the country control
 * opens the picker, and choosing English there shows a confirmation dialog. A session is set on
 * the server state just before confirming, so the restart into MainActivity lands logged in. Deep
 * links and an incoming call are then expected to show their texts in English. The dialogTexts
 * helper collects the texts of the newest showing dialog that a given action opens.
 */
package se.caldevio.android.kotlin.util

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import se.caldevio.android.MainActivity
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.countrypicker.ui.CountryPickerActivity
import se.caldevio.android.kotlin.login.LoginActivity
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.meeting.calling.ui.DoctorCallingActivity

/**
 * The texts of reached screens come from the stand-in's language packs, in the language that the
 * country picker chose.
 */
@RunWith(RobolectricTestRunner::class)
class LanguageTextsTest {
    /**
     * Started logged out when each test instance is made, and stopped in tearDown.
     */
    private val host = AppHost().start(loggedIn = false)

    @After
    fun tearDown() = host.stop()

    /** The texts of the dialog that [open] shows (an empty text is left out). */
    private fun dialogTexts(open: () -> Unit): List<String> {
        // The dialog shown before the action is remembered so runUntil waits for a different one;
        // without this, a dialog still showing from an earlier step would be returned at once.
        val before: Dialog? = ShadowDialog.getLatestDialog()
        open()
        return host.texts(host.runUntil { ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing } }.window!!.decorView)
    }

    @Test
    fun reachedScreensShowTheirTextsInTheLanguageChosenInThePicker() {
        val login = host.open(LoginActivity::class.java, host.launch())
        host.tap(login, "Sverige")
        val picker = host.open(CountryPickerActivity::class.java, host.nextStarted())
        host.waitForText(picker, "Språk")
        host.tap(picker, "English")
        val confirm = dialogTexts { picker.findViewById<View>(R.id.countryPickerSave).performClick() }
        // Expected in order: title, message, negative button, positive button.
        assertEquals(listOf("Byta språk?", "Appen startar om på English.", "Cancel", "Bekräfta"), confirm)

        // logged in before the restart that the choice makes
        Session.set(host.server.state.createSession(host.server.state.users().first()).id)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The restart is awaited as a start of MainActivity, which is then opened.
        host.open(MainActivity::class.java, host.follow(MainActivity::class.java))

        // Each link is handled inside dialogTexts, so the dialog it raises is the one whose texts
        // are compared.
        assertEquals(listOf("The link is copied.", "OK"), dialogTexts { host.link("kry://copy?link=https://example.org") })
        assertEquals(listOf("Cancel the meeting", "Do you want to cancel the meeting?", "No", "Yes"),
            dialogTexts { host.link("kry://cancel?id=meeting-1") })

        // The meeting is scheduled for the first user and called on the server before launchCall,
        // so the calling screen has the clinician name to show.
        val meetings = host.server.meetings
        val meeting = meetings.schedule(host.server.state.users().first(), "Dr Lind")
        meetings.call(meeting)
        AppManager.get().launchCall(meeting.id, meeting.clinician)
        // The calling screen is built by hand from the intent that launchCall causes. Other
        // started intents are popped from Robolectric's queue and dropped while waiting for it.
        val calling = Robolectric.buildActivity(DoctorCallingActivity::class.java, host.runUntil {
            shadowOf(host.app).nextStartedActivity?.takeIf { it.component?.className == DoctorCallingActivity::class.java.name }
        }).setup()
        val texts = host.texts(calling.get().window.decorView)
        // containsAll leaves other texts on the screen unchecked, and the message lists every text
        // found if the check fails.
        assertTrue(texts.toString(), texts.containsAll(listOf("The doctor is calling", "Answer", "Decline", "Dr Lind")))
        // Built outside host, this activity is taken down here by hand.
        calling.pause().stop().destroy()
    }
}
