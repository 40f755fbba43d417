/*
 * Shows a non-cancellable alert dialog whose title, message, button labels and message id travel
 * in the fragment arguments and are read back in onCreateDialog. Each button exists only if its
 * label was given. A press reports the fragment tag, the choice and the id to the hosting activity
 * when it implements Listener. For the tag DELETE, show also tints the positive button with the
 * alert color.
 */
package se.caldevio.android.kotlin.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import se.caldevio.android.KryApplication
import se.caldevio.android.R

class InboxDialogFragment : DialogFragment() {
    companion object {
        private const val TITLE = "label"
        private const val MESSAGE = "message"
        private const val POSITIVE = "yes"
        private const val NEGATIVE = "no"
        private const val ID = "id"
        fun show(fragmentManager: FragmentManager,
                 tag: String,
                 title: String?,
                 message: String? = null,
                 positive: String? = null,
                 negative: String? = null,
                 messageId: String? = null) {
            val dialog = InboxDialogFragment()
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            bundle.putString(MESSAGE, message)
            bundle.putString(POSITIVE, positive)
            bundle.putString(NEGATIVE, negative)
            bundle.putString(ID, messageId)
            dialog.arguments = bundle
            dialog.show(fragmentManager, tag)
            if (tag == "DELETE") {
                // show only schedules a transaction; running it now creates the dialog, so its
                // positive button can be looked up and recolored.
                fragmentManager.executePendingTransactions()
                (dialog.dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
                        ?.setTextColor(KryApplication.appContext.resources.getColor(R.color.alert))
            }
        }
    }

    interface Listener {
        fun onInboxDialogResult(tag: String?, positive: Boolean, id: String?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = arguments?.getString(TITLE)
        val message = arguments?.getString(MESSAGE)
        val yes = arguments?.getString(POSITIVE)
        val no = arguments?.getString(NEGATIVE)
        val id = arguments?.getString(ID)
        val builder = AlertDialog.Builder(activity as Context)
                .setTitle(title)
                .setMessage(message)
        if (yes != null) {
            // If the activity is not a Listener, a press just closes the dialog without reporting
            // a result.
            builder.setPositiveButton(yes) { _, _ ->
                (activity as? Listener)?.onInboxDialogResult(tag, true, id)
            }
        }
        if (no != null) {
            builder.setNegativeButton(no) { _, _ ->
                (activity as? Listener)?.onInboxDialogResult(tag, false, id)
            }
        }
        // Back presses and touches outside do not dismiss it, so any result comes from a button.
        isCancelable = false
        return builder.create()
    }
}
