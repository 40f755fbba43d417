package se.caldevio.android.kotlin.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A title, a message and up to two buttons. The texts come from the caller (server texts through
 * Language). A button whose text is null is left out.
 *
 * The pressed button goes to the nearest parent fragment that implements Listener, else to the
 * activity if it does. A dialog shown on a fragment's childFragmentManager so reaches that fragment
 * or, when it is no Listener itself, the host that forwards results to it.
 */
class SimpleDialogFragment : DialogFragment() {

    interface Listener {
        fun onSimpleDialogResult(tag: String, positive: Boolean)
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val POSITIVE = "positive"
        private const val NEGATIVE = "negative"

        fun show(
            manager: FragmentManager,
            tag: String,
            title: String?,
            message: String?,
            positive: String? = null,
            cancel: String? = null,
        ): SimpleDialogFragment {
            val dialog = SimpleDialogFragment()
            dialog.arguments = Bundle().apply {
                putString(TITLE, title)
                putString(MESSAGE, message)
                putString(POSITIVE, positive)
                putString(NEGATIVE, cancel)
            }
            dialog.show(manager, tag)
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
        args.getString(POSITIVE)?.let { builder.setPositiveButton(it) { _, _ -> report(true) } }
        args.getString(NEGATIVE)?.let { builder.setNegativeButton(it) { _, _ -> report(false) } }
        // Back presses and outside taps are ignored, so a result only comes from a button.
        isCancelable = false
        return builder.create()
    }

    /**
     * Updates a dialog that is already shown. The arguments are updated too, so a recreated dialog
     * keeps the new text.
     */
    fun setTitle(title: String?) {
        requireArguments().putString(TITLE, title)
        dialog?.setTitle(title)
    }

    fun setMessage(message: String?) {
        requireArguments().putString(MESSAGE, message)
        (dialog as? AlertDialog)?.setMessage(message)
    }

    /**
     * Only renames an existing positive button: a dialog built without one does not get one.
     */
    fun setPositive(positive: String?) {
        requireArguments().putString(POSITIVE, positive)
        (dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.text = positive
    }

    private fun report(positive: Boolean) {
        listener()?.onSimpleDialogResult(tag.orEmpty(), positive)
    }

    private fun listener(): Listener? {
        var parent = parentFragment
        while (parent != null) {
            if (parent is Listener) return parent
            parent = parent.parentFragment
        }
        val host: Context? = activity
        return host as? Listener
    }
}
