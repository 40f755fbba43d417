/*
 * Builds a LoadingDialog on a Robolectric activity and checks three things: it shows the
 * setMessage text in its R.id.message view, a back press does not close it, and dismiss does.
 */
package se.caldevio.android.dialogs

import android.app.Activity
import android.app.Application
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.caldevio.android.R

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoadingDialogTest {

    @Test
    fun showsItsMessageAndOnlyTheCallerClosesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = LoadingDialog(activity)
        dialog.setMessage("Loading")
        dialog.show()
        // The back press comes before the assertions, so isShowing being true below shows that
        // back alone leaves the dialog open.
        dialog.onBackPressed()

        assertTrue(dialog.isShowing)
        assertEquals("Loading", dialog.findViewById<TextView>(R.id.message).text.toString())
        dialog.dismiss()
        assertFalse(dialog.isShowing)
    }
}
