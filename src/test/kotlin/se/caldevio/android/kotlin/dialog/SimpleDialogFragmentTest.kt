package se.caldevio.android.kotlin.dialog

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// KryApplication is not in the build yet (see README): the plain Application stands in until it is.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimpleDialogFragmentTest {

    /** A host like FlexFlowFragment: it gets the results of the dialogs its steps show. */
    class ListeningHost : Fragment(), SimpleDialogFragment.Listener {
        val results = mutableListOf<Pair<String, Boolean>>()
        override fun onSimpleDialogResult(tag: String, positive: Boolean) {
            results += tag to positive
        }
    }

    /** A step like FormFlowFragment: it shows dialogs but is no Listener itself. */
    class Step : Fragment()

    @Test
    fun thePressedButtonReachesTheNearestListeningParent() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = ListeningHost()
        val step = Step()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        host.childFragmentManager.beginTransaction().add(step, "step").commitNow()

        SimpleDialogFragment.show(step.childFragmentManager, "retry", "Error", "No connection", "Try again", "Cancel")
        step.childFragmentManager.executePendingTransactions()
        val dialog = (step.childFragmentManager.findFragmentByTag("retry") as SimpleDialogFragment).dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("retry" to false), host.results)
    }
}
