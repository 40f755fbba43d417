/*
 * Walks the flex graph's survey from MainActivity in a FlexActivity, filling each page and
 * pressing next, and checks what reaches host.server. openSurvey must run first, because it sets
 * flex, which next, fields and tapNext all read. walkTo answers the pages in a fixed order until
 * the named title shows. The tests then check photo uploads and the submission, going back, when
 * next is enabled, and a server-side validation error. A last test covers a meeting's evaluation
 * screen, which opens on its own.
 */
package se.caldevio.android.kotlin.survey

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.caldevio.android.MainActivity
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.config.Config as AppSettings
import se.caldevio.android.kotlin.evaluation.ui.EvaluationScreenActivity
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.launch.LauncherActivity
import java.time.Duration

/**
 * The graph survey of the flex graph's survey node (`survey/flex.json`), walked from the home
 * screen against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class SurveyTest {
    private val host = AppHost().start()
    /**
     * Set only by openSurvey, so reading it before that call throws.
     */
    private lateinit var flex: FlexActivity

    @After
    fun tearDown() = host.stop()

    /** Opens the survey from the home screen through the flex graph's survey node. */
    private fun openSurvey() {
        val main = host.open(MainActivity::class.java, host.launch())
        host.tap(main, "Open the flex graph")
        // Built with Robolectric from the intent MainActivity started, and taken through setup to
        // a resumed activity.
        flex = Robolectric.buildActivity(FlexActivity::class.java, host.nextStarted()).setup().get()
        host.tap(flex, "Survey node")
        host.waitForText(flex, "Your name")
    }

    /**
     * Looked up again on every read, so it always refers to the current page's button.
     */
    private val next: View get() = flex.findViewById(R.id.nextButton)

    /** The text fields of the question on screen, top first. */
    private fun fields(): List<EditText> {
        val page = flex.findViewById<View>(R.id.nodeFragment)
        // Only the touchable EditTexts under the page are kept, in view-tree order, so index 0 is
        // the first field in the tree.
        return page.touchables.filterIsInstance<EditText>()
    }

    private fun tapNext() {
        // Waits until next is enabled, then clicks it and idles the main looper so the following
        // page can start.
        host.runUntil { next.takeIf { it.isEnabled } }.performClick()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Answers each page from the first to the one titled [until]. */
    private fun walkTo(until: String) {
        // The pages are listed in the order the survey shows them. Each answer fills what that
        // page needs before next is pressed, and some pages only wait for a text or do nothing.
        val pages = listOf<Pair<String, () -> Unit>>(
            "Your name" to { fields()[0].setText("Ada"); fields()[1].setText("Addie") },
            "Personal number" to { fields()[0].setText("191212121212") },
            "What happened?" to { fields()[0].setText("I fell") },
            "Your age" to { fields()[0].setText("42") },
            "Do you smoke?" to { host.tap(flex, "Non-smoker") },
            "How do you feel?" to { host.tap(flex, "Good") },
            "Where does it hurt?" to { host.tap(flex, "Back") },
            "Symptoms" to { host.tap(flex, "Fever"); host.tap(flex, "Cough") },
            "For how long?" to { host.waitForText(flex, "1 day") },
            "Consent" to { host.tap(flex, "I agree") },
            "About the visit" to {},
            "Good to know" to { host.waitForText(flex, "Free") },
            "Terms" to {},
            "Information screen" to {},
            "Record screen" to {},
            "Medication screen" to {},
        )
        for ((title, answer) in pages) {
            host.waitForText(flex, title)
            // Returns on the target page before answering it, so the caller finds that page still
            // unanswered.
            if (title == until) return
            answer()
            tapNext()
        }
        // A title beyond the listed pages is reached by answering every listed page first and then
        // waiting for it.
        host.waitForText(flex, until)
    }

    @Test
    fun eachQuestionTypeTakesItsAnswerThePhotosUploadAndTheSubmissionLeadsOn() {
        openSurvey()
        walkTo("Add photos?")
        // Reaching the photo question must have sent exactly one action, and that action's event
        // is "survey_almost_done".
        assertEquals("survey_almost_done", host.server.surveys.actions.single().get("event").asString)
        host.tap(flex, "Yes")
        tapNext()
        // the title, the add cell and the disclaimer each keep their own id
        val photos = generateSequence(host.waitForText(flex, "A photo")) { it.parent as? View }.filterIsInstance<RecyclerView>().first().adapter!!
        // Item ids must be distinct, which holds when the set of ids is as large as the item
        // count.
        assertEquals(photos.itemCount, (0 until photos.itemCount).map { photos.getItemId(it) }.toSet().size)
        host.takePhoto(flex, "Lägg till foto") // the app speaks Swedish here
        tapNext()
        host.waitForText(flex, "Tagged photos")
        host.takePhoto(flex, "Lägg till foto") // the app speaks Swedish here
        tapNext()
        host.waitForText(flex, "Back to start")
        // Exactly one submission must have reached the server.
        val sent = host.server.surveys.submissions.single()
        assertEquals("flex_survey", sent.get("form_name").asString)
        // Answers are keyed by node, and if a node repeats, its last answer wins.
        val answers = sent.getAsJsonArray("answers").associate { it.asJsonObject.get("node").asString to it.asJsonObject.get("answer") }
        // Answers are compared as JSON text, so strings keep their quotes and multi-choice answers
        // appear as arrays of option ids.
        assertEquals("\"Ada\"", answers["name"].toString())
        assertEquals("\"Addie\"", answers["nickname"].toString())
        assertEquals("[\"fever\",\"cough\"]", answers["symptoms"].toString())
        assertEquals("[\"yes\"]", answers["add_photos"].toString())
        // the photos went up to the documents, and the answers name them
        val photo = answers.getValue("photo").asJsonArray.single().asString
        val tagged = answers.getValue("tagged").asJsonObject.get("front").asString
        // The upload keys must be exactly the two ids named in the answers, with no others.
        assertEquals(setOf(photo, tagged), host.server.documents.uploads.keys)
        assertTrue(host.server.documents.uploads.values.all { it.isNotEmpty() })
    }


    @Test
    fun backShowsThePreviousQuestionWithItsAnswers() {
        openSurvey()
        walkTo("What happened?")
        flex.onBackPressed()
        host.waitForText(flex, "Personal number")
        flex.onBackPressed()
        host.waitForText(flex, "Your name")
        assertEquals(listOf("Ada", "Addie"), fields().map { it.text.toString() })
        // once the way back has animated, only the question that came back is there, in full view
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val page = flex.findViewById<ViewGroup>(R.id.nodeFragment)
        // Exactly one child must remain, fully opaque and at zero horizontal offset.
        assertEquals(listOf(1f to 0f), (0 until page.childCount).map { page.getChildAt(it).run { alpha to translationX } })
    }

    @Test
    fun nextIsEnabledExactlyWhenTheQuestionIsDone() {
        openSurvey()
        assertFalse(next.isEnabled)
        // Next follows the first field: it is enabled when the field has any text and disabled
        // when the field is empty.
        fields()[0].setText("Ada")
        assertTrue(next.isEnabled)
        fields()[0].setText("")
        assertFalse(next.isEnabled)
    }

    @Test
    fun theServerValidatesAnApiValidatedAnswer() {
        openSurvey()
        walkTo("Personal number")
        // A number the server rejects. Its error comes back as a dialog fragment tagged
        // survey_dialog_error under the survey fragment.
        fields()[0].setText("12345")
        tapNext()
        val survey = flex.supportFragmentManager.findFragmentById(R.id.fragmentContent)!!
        val error = host.runUntil { survey.childFragmentManager.findFragmentByTag("survey_dialog_error") as? DialogFragment }
        assertTrue(host.texts(error.requireDialog().window!!.decorView).contains("That is not a personal number."))
        // The error dialog is dismissed before the corrected number is sent.
        error.dismiss()
        fields()[0].setText("191212121212")
        tapNext()
        host.waitForText(flex, "What happened?")
    }

    @Test
    fun theEvaluationScreenOfAMeetingTakesARatingAndClosesOnSend() {
        host.open(MainActivity::class.java, host.launch())
        // Schedules a meeting for the first user, so the evaluation URL has a meeting id to ask
        // about.
        val meeting = host.server.meetings.schedule(host.server.state.users().first(), "Dr Lind")
        val evaluation = host.open(EvaluationScreenActivity::class.java,
            EvaluationScreenActivity.intent(host.app, AppSettings.getEvaluationScreenUrl() + "?meeting_id=${meeting.id}"))
        host.waitForText(evaluation, "How was your meeting with Dr Lind?")
        val stars = ArrayList<View>()
        // The rating stars are found by their content description, because they are matched by
        // description rather than by shown text.
        evaluation.window.decorView.findViewsWithText(stars, "4 stars", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        stars.single().performClick()
        host.tap(evaluation, "Send")
        // The server keeps the evaluation under the meeting's id, and its rating must read as "4".
        assertEquals("4", host.runUntil { host.server.surveys.evaluations[meeting.id] }.get("rating").asString)
        // The answer's dismiss relaunches the app in a cleared task, which closes the evaluation (Robolectric keeps no tasks)
        val relaunch = host.nextStarted()
        assertEquals(LauncherActivity::class.java.name, relaunch.component?.className)
        // Masks the flags down to the two task flags, so other flags on the intent do not affect
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, relaunch.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
