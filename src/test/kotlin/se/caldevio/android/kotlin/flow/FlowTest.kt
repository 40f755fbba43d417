/*
 * Walks FlowActivity, started from the home screen, against the stub server through AppHost.
 * Helpers find a visible EditText by its hint in the view tree and type into it, advancing the
 * main looper a second after each entry. fillDetails fills and submits the details step. The tests
 * cover a server-side validation error, the terms link, the binary branch, and a full walk of
 * every step type. That walk ends with an identity capture whose result is fed back by hand. The
 * server's answers, kept per user, show what each step saved.
 */
package se.caldevio.android.kotlin.flow

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ixsafen.android.sdk.capture.IxsafenCaptureActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.flow.ui.FlowActivity
import se.caldevio.android.utils.Language

/**
 * The intake flow that the home screen starts, walked against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class FlowTest {
    /**
     * Each test instance starts its own host.
     */
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    /**
     * This is read again on each use: the first user in the server's state.
     */
    private val user get() = host.server.state.users().first()

    private fun openFlow(): ActivityController<FlowActivity> {
        val main = host.open(MainActivity::class.java, host.launch())
        host.tap(main, "Start the intake flow")
        // The flow is built from the intent that the home screen's tap started, since Robolectric
        // only records it.
        return Robolectric.buildActivity(FlowActivity::class.java, host.nextStarted()).setup()
    }

    /**
     * runUntil polls until a matching field is on screen.
     */
    private fun edit(activity: Activity, hint: String): EditText = host.runUntil { findEdit(activity.window.decorView, hint) }

    /**
     * The search is depth-first in child order and returns the first match. The isShown check
     * passes over fields with the same hint on steps that are not showing.
     */
    private fun findEdit(view: View, hint: String): EditText? = when {
        view is EditText && view.hint?.toString() == hint && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEdit(view.getChildAt(it), hint) }
        else -> null
    }

    private fun type(activity: Activity, hint: String, text: String) {
        host.type(edit(activity, hint), text)
        // One second of main looper time lets work that typing posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun fillDetails(flow: Activity, email: String) {
        type(flow, "Full name", "Ada Lind")
        type(flow, "Email", email)
        type(flow, "Phone", "+46 70 123 45 67")
        // The allergy options must have loaded before one of them can be tapped.
        host.waitForText(flow, "Allergic to pollen")
        host.tap(flow, "Allergic to nuts")
        host.tap(flow, "I accept the terms")
        host.tap(flow, "Continue")
    }

    @Test
    fun theFormIsCheckedByTheServerAndAWrongFieldShowsItsError() {
        val flow = openFlow().get()
        // The malformed email is what the server should reject.
        fillDetails(flow, "not-an-email")
        // The dialog must show the localized form_error_email text.
        host.runUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && Language.getString("form_error_email") in host.texts(it.window!!.decorView) } }
        // The `!= true` passes both when the user has answers without "details" and when the user
        // has none at all.
        assertTrue(host.server.flow.answers[user.userId]?.has("details") != true)
    }

    @Test
    fun yesOfTheBinaryStepLeadsToItsOwnStep() {
        val flow = openFlow().get()
        // the terms row reads as one sentence; only "terms" opens the terms page
        val terms = host.waitForText(flow, "Read the terms") as TextView
        val text = terms.text as Spanned
        // The row must have exactly one clickable span, and its range must cover only "terms".
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("terms", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        // This calls the span's onClick as a tap on that word would.
        link.onClick(terms)
        val opened = host.nextStarted()
        // The action and the URL are compared in one list.
        assertEquals(listOf(Intent.ACTION_VIEW, "https://caldevio.se/terms"), listOf(opened.action, opened.dataString))
        fillDetails(flow, "ada@example.com")
        // "Yes" on the binary step leads to the smoking-help question.
        host.tap(flow, "Yes")
        host.waitForText(flow, "Would you like help to stop smoking?")
    }

    @Test
    fun theFlowWalksEveryStepTypeAndFinishes() {
        val controller = openFlow()
        val flow = controller.get()
        fillDetails(flow, "ada@example.com")
        host.waitForText(flow, "Do you smoke?")
        // the ticked option is kept, the unticked radio is not
        val details = host.server.flow.answers[user.userId]!!.getAsJsonObject("details")
        // details.get returns null for a missing member, and the ?. then skips asString. So the
        // unticked contact_by_email radio yields null, and the allergies give "nuts".
        assertEquals(listOf("ada@example.com", "+46 70 123 45 67", "nuts", null),
            listOf("email", "phone", "allergies", "contact_by_email").map { details.get(it)?.asString })

        host.tap(flow, "No")
        type(flow, "Search symptoms", "cou")
        host.tap(flow, "Cough")
        // The practice search appears only after the symptom step has moved on, so waiting for it
        // ensures the symptom answer reached the server before it is read.
        edit(flow, "Search practices")
        assertEquals("cough", host.server.flow.answers[user.userId]!!.get("symptom").asString)

        type(flow, "Search practices", "York")
        host.tap(flow, "Station Road Surgery")
        host.waitForText(flow, "Sign your registration at Station Road Surgery")
        // the sign link opens in the browser; a started activity without a link before it is passed over
        assertEquals("https", host.runUntil { shadowOf(flow).nextStartedActivityForResult?.intent?.data }.scheme)
        // Pausing and resuming the flow mirrors coming back from the browser.
        controller.pause().resume()

        host.tap(flow, "Verify")
        // "Verify" starts the capture activity for a result, and its request intent is taken from
        // the shadow.
        val request = host.runUntil { shadowOf(flow).nextStartedActivityForResult }.intent
        // The capture activity is built from that request, and its result code and intent go back
        // to the flow under the same request.
        val capture = Robolectric.buildActivity(IxsafenCaptureActivity::class.java, request).setup().get()
        shadowOf(flow).receiveResult(request, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        // The takeIf turns false into null, so runUntil waits until the flow is finishing.
        host.runUntil { flow.isFinishing.takeIf { it } }
        // The server records the identity check as "applicant-" plus the user's id.
        assertEquals("applicant-${user.userId}", host.server.flow.identityChecks[user.userId])
    }
}
