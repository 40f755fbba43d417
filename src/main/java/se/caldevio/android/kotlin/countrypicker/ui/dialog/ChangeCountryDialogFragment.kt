/*
 * Shows a confirmation dialog built from three strings kept in its arguments and reports a single
 * yes or no to the hosting activity. show stores the texts and adds the fragment under the
 * caller's tag, and that tag comes back with the answer.
 */
package se.caldevio.android.kotlin.countrypicker.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Asks the user to confirm a change of country or language: a title, a message, the confirm
 * button and a cancel button. The answer goes to the activity when it is a Listener; dismissing
 * the dialog answers no.
 */
class ChangeCountryDialogFragment : DialogFragment() {

    /**
     * Implemented by the host activity; tag is the fragment tag that was given to show.
     */
    interface Listener {
        fun onChangeCountryDialogResult(tag: String?, positive: Boolean)
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val CONFIRM = "confirm"

        fun show(
            manager: FragmentManager,
            tag: String,
            title: String?,
            message: String?,
            confirm: String?
        ): ChangeCountryDialogFragment {
            val dialog = ChangeCountryDialogFragment()
            // Arguments are kept when the fragment is recreated, so a restored dialog rebuilds the
            // same texts in onCreateDialog.
            dialog.arguments = Bundle().apply {
                putString(TITLE, title)
                putString(MESSAGE, message)
                putString(CONFIRM, confirm)
            }
            dialog.show(manager, tag)
            return dialog
        }
    }

    /**
     * Makes the listener hear at most one answer from this instance.
     */
    private var answered = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(args.getString(CONFIRM)) { _, _ -> report(true) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> report(false) }
            .create()
    }

    /**
     * Back or an outside tap cancels the dialog, and that counts as a no.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        report(false)
    }

    private fun report(positive: Boolean) {
        if (answered) return
        // Set before calling out, so a report made during the callback is dropped; if the activity
        // is not a Listener the answer is lost but still counts as given.
        answered = true
        (activity as? Listener)?.onChangeCountryDialogResult(tag, positive)
    }
}
