/*
 * Opens the inbox tab from MainActivity against the stub server through AppHost and follows two
 * messages. In the first, the body loads into a WebView and reading it marks it read on the
 * server. Its attachment starts PDFActivity, and the email-copy and delete buttons each go through
 * a confirmation dialog whose effect is checked on the server. The second, a screen message, opens
 * ScreenActivity. confirm() is the helper that clicks a button, reads its dialog and accepts it.
 */
package se.caldevio.android.kotlin.inbox

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.caldevio.android.MainActivity
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.pdf.ui.PDFActivity
import se.caldevio.android.kotlin.screen.ScreenActivity

/**
 * The inbox tab against the stand-in's messages.
 */
@RunWith(RobolectricTestRunner::class)
class InboxTest {
    /**
     * Each test instance starts its own host, which tearDown stops.
     */
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    /** Taps [button] and confirms its dialog; returns the texts that the dialog showed. */
    private fun confirm(activity: InboxMessageActivity, button: Int): List<String> {
        activity.findViewById<View>(button).performClick()
        // Running the pending transaction makes the dialog fragment and its dialog exist before
        // they are looked up.
        activity.supportFragmentManager.executePendingTransactions()
        // The last DialogFragment in the manager is taken as the one the button just showed.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog
        // The texts are read before the positive click closes the dialog.
        return host.texts(dialog.window!!.decorView).also { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
    }

    @Test
    fun aMessageOpensWithBodyAndAttachmentSendsACopyAndIsDeleted() {
        val main = host.open(MainActivity::class.java, host.launch())
        host.tap(main, "Inbox")
        host.tap(main, "Your results")
        val message = host.open(InboxMessageActivity::class.java, host.nextStarted())
        // This waits until the WebView's last loadDataWithBaseURL call carried data containing
        // "normal".
        host.runUntil { shadowOf(message.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data?.takeIf { "normal" in it } }
        // viewed, kept by the server
        host.runUntil { host.server.misc.messages("user-1001").first().get("read").asBoolean.takeIf { it } }

        host.tap(message, "Results.pdf")
        // Only the started intent's target class is checked, and PDFActivity itself is not opened.
        assertEquals(PDFActivity::class.java.name, host.nextStarted().component?.className)

        // The confirmation names the address the copy goes to.
        assertTrue("En kopia skickas till tolvan@example.com." in confirm(message, R.id.emailButton))
        // The server's sent copies must be exactly one, for msg-1 of user-1001.
        host.runUntil { host.server.misc.sentCopies().takeIf { it == listOf("user-1001" to "msg-1") } }

        confirm(message, R.id.deleteButton)
        // After the delete is confirmed, the message screen finishes.
        host.runUntil { message.isFinishing.takeIf { it } }
        // Only msg-2 is left on the server.
        host.runUntil { host.server.misc.messages("user-1001").map { it.get("id").asString }.takeIf { it == listOf("msg-2") } }
    }

    @Test
    fun aScreenMessageOpensItsScreen() {
        val main = host.open(MainActivity::class.java, host.launch())
        host.tap(main, "Inbox")
        host.tap(main, "Welcome")
        val screen = host.open(ScreenActivity::class.java, host.nextStarted())
        // The screen shows its content, loaded from the server.
        host.waitForText(screen, "Meet a doctor by video, from home.")
    }
}
