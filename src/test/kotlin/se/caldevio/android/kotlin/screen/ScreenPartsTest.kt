/*
 * Opens the parts screen from the main activity's home tab and checks, through the RecyclerView
 * holders of the current ScreenFragment, that each part and block type draws the expected view and
 * text. openParts starts MainActivity, taps the home entry and opens the ScreenActivity that tap
 * starts. holders then maps each part id in the fragment's adapter to its laid-out holder. Tapping
 * "Blocks" swaps in the blocks screen, where each holder wraps one block view as its first child.
 * Further tests cover a pinch zoom, a validation error, the pdf block's cached download and
 * failure dialog, an upload and a submit reaching host.server, and an inline screen passed to
 * ScreenFragment.create.
 */
package se.caldevio.android.kotlin.screen

import android.os.Looper
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import se.caldevio.android.MainActivity
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.kotlin.screen.ui.view.DateTimePickerInputView
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenEmptyViewHolder

/**
 * The stand-in's parts and blocks screens, opened from the home tab: every part, card and block
 * type shows, the pdf block fetches its document, a photo upload and a submit are kept, a failed
 * input shows its error block, and an inline screen keeps its parts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp")
class ScreenPartsTest {
    /**
     * Started as soon as the test instance is built, so each test method has its own started host.
     */
    private val host = AppHost().start()

    /**
     * Stops this instance's host after every test, so the next test's host does not share its
     * state.
     */
    @After
    fun tearDown() = host.stop()

    /** Part id to the text it shows (null: a part without text, which must still draw). */
    private val parts = listOf("header", "attributed_label", "actionable_image_attributed_label", "attributed_button",
        "billboard", "data_navigation_row_box", "data_navigation_row_left_label", "data_navigation_row_right_label",
        "data_text_row_box", "data_text_row_left_label", "data_text_row_right_label", "image_info", "image_info_banner",
        "title_button", "toggle_attributed_label", "button", "chat_bubble", "five_column", "blocks", "image_upload_input", "card")
        .associateWith { it } + listOf("embedded_map", "gap", "text_area_input", "zoomable_image", "rating_input", "space").associateWith { null }

    /** Blocks part id to the class of the view its block draws, and its text. */
    private val blocks = mapOf("text" to (TextView::class.java to "text"), "image" to (ImageView::class.java to null),
        "shape" to (View::class.java to null), "animation" to (View::class.java to null),
        "date_time_picker" to (DateTimePickerInputView::class.java to null), "picker" to (Spinner::class.java to null),
        "toggle" to (SwitchCompat::class.java to null), "radio_button" to (RadioButton::class.java to null),
        "pdf" to (LinearLayout::class.java to "pdf"), "stack_container" to (LinearLayout::class.java to null))

    @Test
    fun eachPartCardAndBlockTypeShows() {
        val screen = openParts()
        val shown = holders(screen)
        // The parts screen must hold exactly the mapped parts plus "to-blocks", which gets no text
        // check here, so any added or missing part fails this line.
        assertEquals(parts.keys + "to-blocks", shown.keys)
        parts.forEach { (id, text) ->
            assertFalse(id, shown.getValue(id) is ScreenEmptyViewHolder)
            // A text part must show its own id among the texts under its item view, because the
            // map pairs each such id with itself. A null text only checks that the holder is not
            // the empty fallback.
            text?.let { assertTrue(id, it in host.texts(shown.getValue(id).itemView)) }
        }
        // The card holds a row whose text must not be among the card's texts.
        assertFalse("Hidden card row" in host.texts(shown.getValue("card").itemView))

        host.tap(screen, "Blocks")
        // Waiting for "pdf" lets the blocks screen replace the parts screen before its holders are
        // read.
        host.waitForText(screen, "pdf")
        // Each block holder wraps its block view as child 0, and that child's exact class is
        // compared below, so a subclass of the expected view would fail.
        val drawn = holders(screen).mapValues { (it.value.itemView as ViewGroup).getChildAt(0) }
        assertEquals(blocks.keys, drawn.keys)
        blocks.forEach { (id, expected) ->
            assertEquals(id, expected.first, drawn.getValue(id).javaClass)
            // For the text and pdf blocks, the block view's texts must be exactly the one expected
            // string and nothing else.
            expected.second?.let { assertEquals(listOf(it), host.texts(drawn.getValue(id))) }
        }
        val stack = drawn.getValue("stack_container") as ViewGroup
        // The stack container's children must come in this order: a CheckBox, then a TextView,
        // then a LinearLayout, each matched by exact class.
        assertEquals(listOf(CheckBox::class.java, TextView::class.java, LinearLayout::class.java), (0 until stack.childCount).map { stack.getChildAt(it).javaClass })
    }

    @Test
    fun aZoomableImageZoomsOnAPinch() {
        val image = holders(openParts()).getValue("zoomable_image").itemView
        // The centre of the image in its parent's coordinates, because left and top are relative
        // to the list that receives the events.
        val (x, y) = image.left + image.width / 2f to image.top + image.height / 2f
        // two fingers set down side by side on the image, then spread apart
        fun fingers(action: Int, spread: Float, count: Int = 2) = MotionEvent.obtain(0, 0, action, count,
            Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(count) { MotionEvent.PointerCoords().apply { this.x = x + if (it == 0) -spread else spread; this.y = y; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        // The events are dispatched to the list, the image's parent, so the list's own touch
        // handling sees them before the image does.
        val list = image.parent as ViewGroup
        // The first finger goes down alone (count 1), 90 px left of the centre.
        list.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 90f, 1))
        // The second finger goes down at pointer index 1, which is set by shifting 1 into the
        // action's pointer-index bits. Both fingers then sit 90 px on either side of the centre.
        list.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 90f))
        (100..150 step 10).forEach { list.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, it.toFloat())) }
        // The spread grows from 100 to 150 px per side over six moves, and this spreading pinch
        // must leave the image scaled above 1.
        assertTrue(image.scaleX > 1f)
    }

    @Test
    fun aFailedInputShowsItsValidationError() {
        val screen = openParts()
        host.tap(screen, "Blocks")
        // Sending from the blocks screen without ticking the accept checkbox fails that input's
        // validation, so its error text must appear.
        host.tap(screen, "Send")
        host.waitForText(screen, "Please accept the terms")
    }

    @Test
    fun aPdfBlockFetchesItsDocumentAndRunsItsFailedAction() {
        val screen = openParts()
        host.tap(screen, "Blocks")
        // The served PDF is kept for the platform's PdfRenderer, which needs pdfium (native, not in this host): it fails here
        val dialog = host.runUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // The failure dialog must show exactly a title, a message and one OK button, in that
        // order.
        assertEquals(listOf("Document not shown", "The document could not be shown.", "OK"), host.texts(dialog.window!!.decorView))
        // The pdfs cache folder must hold exactly one file, and it must match the served document
        // byte for byte.
        assertArrayEquals(File("stubs/server/data/documents/doc-1.pdf").readBytes(), File(screen.cacheDir, "pdfs").listFiles()!!.single().readBytes())
    }

    @Test
    fun thePartsUploadAndTheBlocksSendAreKeptAndTheAnswerListsWhatWasKept() {
        val screen = openParts()
        host.takePhoto(screen, "image_upload_input")
        // singleOrNull yields null for zero uploads or for several, so the wait ends only when
        // there is exactly one upload, and that upload must have content.
        assertTrue(host.runUntil { host.server.screens.uploads.values.singleOrNull() }.isNotEmpty())

        host.tap(screen, "Blocks")
        host.waitForText(screen, "pdf")
        ((holders(screen).getValue("stack_container").itemView as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        host.tap(screen, "Send")
        host.waitForText(screen, "accept: true")
        // The answer screen lists what was kept, and the server's stored inputs for the blocks
        // screen must hold accept as true.
        assertTrue(host.server.screens.submittedInputs.getValue("blocks")["accept"].asBoolean)
    }

    @Test
    fun anInlineScreenPassedThroughFragmentParamsKeepsItsParts() {
        val screen = openParts()
        // Builds a Screen from the server's own JSON for "parts", so the inline screen has the
        // same parts as the opened one.
        val inline = Screen.from(host.server.screens.screen("parts").toString())!!
        val fragment = ScreenFragment.create(FlexFragmentData.Screen(screen = inline))
        screen.replace(fragment)
        // The fragment replacement runs asynchronously, so the main looper is idled to let the
        // transaction commit before current() is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(fragment, screen.current())
        // The holders' part ids must follow the inline model's part order.
        assertEquals(inline.parts.map { it.id }, holders(screen).keys.toList())
    }

    private fun openParts(): ScreenActivity {
        val main = host.open(MainActivity::class.java, host.launch())
        host.tap(main, "Parts, blocks and cards")
        // Waits for "header", the first part's text, so the screen has loaded before the caller
        // reads it.
        return host.open(ScreenActivity::class.java, host.nextStarted()).also { host.waitForText(it, "header") }
    }

    /** The holders of the current screen's parts by part id (the screen is tall enough for all). */
    private fun holders(screen: ScreenActivity): Map<String, RecyclerView.ViewHolder> {
        val fragment = screen.current() as ScreenFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as ScreenFragment.Adapter
        // findViewHolderForAdapterPosition returns null until a position is laid out, so each
        // lookup waits in runUntil. If two parts share an id, the later holder replaces the
        // earlier one in the map.
        return adapter.parts.indices.associate { i -> adapter.parts[i].id to host.runUntil { list.findViewHolderForAdapterPosition(i) } }
    }
}
