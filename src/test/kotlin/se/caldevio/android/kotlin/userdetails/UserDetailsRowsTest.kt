/*
 * Robolectric tests for two row holders of the user-details list. The checkbox row shows a stored
 * value given as a string and reports only clicks that come after setup. The select row shows the
 * display title of its current option, opens a dialog on click, and reports the option picked
 * there. Each test builds the holder on a bare parent and wires a listener that records into a
 * list. It then drives the view and asserts on that list and on the row's text.
 */
package se.caldevio.android.kotlin.userdetails

import android.app.AlertDialog
import android.app.Application
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import se.caldevio.android.kotlin.userdetails.model.DisplayOption
import se.caldevio.android.kotlin.userdetails.ui.viewholder.CheckBoxViewHolder
import se.caldevio.android.kotlin.userdetails.ui.viewholder.SelectViewHolder

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserDetailsRowsTest {

    @Test
    fun checkboxShowsTheStoredStateAndReportsOnlyTheUsersChanges() {
        val parent = FrameLayout(ApplicationProvider.getApplicationContext())
        val changes = mutableListOf<Boolean>()
        val holder = CheckBoxViewHolder.create(parent)
        val listener = object : CheckBoxViewHolder.Listener {
            override fun onCheckboxChanged(sender: CheckBoxViewHolder, isChecked: Boolean) {
                changes.add(isChecked)
            }
        }
        // The stored value arrives as the text "true" and should check the box without a listener
        // call. Of the three label parts, the first two are joined by a space to form the label,
        // and the link does not appear in the box's text.
        holder.setup("true", "I accept the", "terms", "https://example.org/terms", listener)
        val box = holder.itemView as CheckBox

        assertTrue(box.isChecked)
        assertEquals("I accept the terms", box.text.toString())
        // One click flips the box to false, so the list should hold exactly that one change; a
        // listener call during setup would add a second entry.
        box.performClick()
        assertEquals(listOf(false), changes)
    }

    @Test
    fun selectShowsTheOptionsDisplayTitleAndReportsThePickedOption() {
        // The click below shows an AlertDialog, so this holder is built on a set-up activity
        // rather than on the application context used in the first test.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val picked = mutableListOf<String?>()
        val holder = SelectViewHolder.create(FrameLayout(activity), object : SelectViewHolder.Listener {
            override fun onSelectedOption(sender: SelectViewHolder, option: String?) {
                picked.add(option)
            }
        })
        val options = listOf("se", "no")
        // Display entries line up with the options by index, so "no" at index 1 maps to Norway
        // with the second line Oslo. Sweden has no second line, so only its title is shown.
        val display = arrayListOf(DisplayOption("Sweden", null), DisplayOption("Norway", "Oslo"))
        holder.setup("se", "Country", options, display)
        val text = holder.itemView as TextView
        assertEquals("Sweden", text.text.toString())

        text.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Pending main-looper work runs before the item click so the dialog's list is in place;
        // position 1 is the second option, "no", whose two display lines the row then shows joined
        // by a newline.
        ShadowLooper.idleMainLooper()
        dialog.listView.performItemClick(dialog.listView, 1, 1)

        assertEquals(listOf<String?>("no"), picked)
        assertEquals("Norway\nOslo", text.text.toString())
    }
}
