/*
 * Fills the server's inputs screen in ScreenActivity one input type at a time, then checks the
 * values the server keeps under the key inputs, or the errors shown when a value is too short or
 * missing. Views are found by walking the whole window tree and filtering by type, and text fields
 * are found by hint. Dates go through the DatePickerDialog, with the main looper idled so the pick
 * is handled before the next step. Photos use the host's camera flow and are waited for in the
 * fragment's input payload.
 */
package se.caldevio.android.kotlin.screen

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

/**
 * The stand-in's inputs screen: each input type is filled in and sent, the stand-in checks the
 * values against the screen it served and keeps them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ScreenInputsTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    @Test
    fun eachInputIsSentAndTheServerKeepsItsValue() {
        val main = host.open(MainActivity::class.java, host.launch())
        host.tap(main, "Your answers")
        val screen = host.open(ScreenActivity::class.java, host.nextStarted())

        type(screen, "Describe it", "Sore throat")
        pickDate(screen, "Visit date", 2024, 4, 17)
        // The spinner's entry at index 2 is the one the server must keep as the reason.
        views<Spinner>(screen).single().setSelection(2)
        // Every switch is toggled once, as is the single checkbox. The three booleans asserted
        // below must all end up true.
        views<SwitchCompat>(screen).forEach { it.performClick() }
        views<CheckBox>(screen).single().performClick()
        views<RadioButton>(screen)[1].performClick()
        pickDate(screen, "Follow-up date", 2024, 5, 1)
        // The rating star is found by its content description, and the server keeps the rating as
        // a string.
        views<View>(screen).single { it.contentDescription == "4 stars" }.performClick()
        uploadPhoto(screen)
        host.tap(screen, "Send")

        host.waitForText(screen, "Thank you, your answers were received.")
        val kept = host.server.screens.submittedInputs.getValue("inputs")
        assertEquals("Sore throat", kept["note"].asString)
        // updateDate takes a zero-based month, so the pick of month 4 is May. The kept value is
        // midnight UTC, 15 days of 86,400,000 ms (1,296,000,000 ms) before the follow-up value
        // below.
        assertEquals(1715904000000, kept["visit_date"].asLong)
        assertEquals("rash", kept["reason"].asString)
        assertEquals(listOf(true, true, true), listOf("share", "terms", "reminders").map { kept[it].asBoolean })
        assertEquals("chat", kept["contact"].asString)
        assertEquals(1717200000000, kept["follow_up"].asLong) // 2024-06-01, midnight UTC
        assertEquals("4", kept["rating"].asString)
        // Only an upload id is kept among the inputs. Its bytes are looked up in the server's
        // uploads and must not be empty.
        val photo = kept["photos"].asJsonArray.single().asString
        assertTrue(host.server.screens.uploads.getValue(photo).isNotEmpty())
    }

    @Test
    fun aWrongInputShowsItsErrorAndAMissingOneTheServersError() {
        val screen = host.open(ScreenActivity::class.java, ScreenActivity.intent(host.app, "/api/view/screen/inputs"))
        // A two-character note must fail the app's length check on screen.
        type(screen, "Describe it", "ab")
        host.tap(screen, "Send")
        host.waitForText(screen, "Write at least 3 characters")

        // With a valid note but no rating, the server answers with a dialog naming the missing
        // rating and keeps nothing.
        type(screen, "Describe it", "Sore throat")
        views<CheckBox>(screen).single().performClick()
        host.tap(screen, "Send")
        val dialog = host.runUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertTrue(host.texts(dialog.window!!.decorView).any { "rating is missing" in it })
        assertTrue(host.server.screens.submittedInputs.isEmpty())
    }

    @Test
    fun aPickedDateSurvivesAPauseAndAReload() {
        // The controller is kept so the activity can be paused and resumed.
        val controller = Robolectric.buildActivity(ScreenActivity::class.java, ScreenActivity.intent(host.app, "/api/view/screen/inputs")).setup()
        val screen = controller.get()
        pickDate(screen, "Visit date", 2024, 4, 17)

        controller.pause().resume()
        // The shown screen object is kept so the wait can tell, by identity, when the reload has
        // replaced it.
        val shown = fragment(screen).viewModel.screen
        fragment(screen).reload()
        host.runUntil { fragment(screen).viewModel.screen?.takeIf { it !== shown } }
        // The field must still show the picked date after both the pause and the reload.
        assertEquals("2024-05-17", field(screen, "Visit date").text.toString())
    }

    private inline fun <reified V : View> views(activity: Activity): List<V> = all(activity.window.decorView).filterIsInstance<V>()

    /**
     * Lists the view and all its descendants, each view before its children.
     */
    private fun all(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { all(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Waits until an EditText whose hint equals the given text is present.
     */
    private fun field(activity: Activity, hint: String): EditText = host.runUntil { views<EditText>(activity).firstOrNull { it.hint == hint } }

    private fun type(activity: Activity, hint: String, text: String) = field(activity, hint).setText(text)

    private fun pickDate(activity: Activity, hint: String, year: Int, month: Int, day: Int) {
        field(activity, hint).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(year, month, day)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idles the main looper so the picked date is handled before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Takes a photo with the camera and waits for its upload. */
    private fun uploadPhoto(activity: ScreenActivity) {
        host.takePhoto(activity, "Add photo")
        // The wait ends when the fragment's photos payload holds exactly one entry, meaning the
        // upload finished.
        host.runUntil { (fragment(activity).getInputPayload(listOf("photos"))["photos"] as? List<*>)?.singleOrNull() }
    }

    /**
     * Exactly one ScreenFragment must be attached, or single() throws.
     */
    private fun fragment(activity: ScreenActivity) = activity.supportFragmentManager.fragments.filterIsInstance<ScreenFragment>().single()
}
