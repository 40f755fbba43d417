package se.caldevio.android.kotlin.dialog

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import se.caldevio.android.kotlin.screen.model.action.Action

/**
 * A dialog offering actions from a screen. The chosen action goes back to the DialogParent that
 * showed it: the fragment when it is shown on a fragment's childFragmentManager, else the activity.
 *
 * The dialog keeps its data in the instance (actions are not parcelable) and is retained over
 * configuration changes. When it is recreated without its data (after the process was killed) it
 * goes away without showing.
 */
abstract class BaseActionDialog<A : Any> : DialogFragment() {

    interface DialogParent {
        fun handleDialogAction(action: Action)
    }

    protected var args: A? = null

    private val dialogParent: DialogParent?
        get() = (parentFragment as? DialogParent) ?: (activity as? DialogParent)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        retainInstance = true
        if (args == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    /**
     * Closes the dialog, then hands the action to the parent.
     */
    protected fun onActionChosen(action: Action) {
        val parent = dialogParent
        dismiss()
        parent?.handleDialogAction(action)
    }

    companion object {
        /**
         * A fragment parent shows the dialog on its childFragmentManager, so the result reaches it
         * again after recreation; any other parent uses the activity's manager. Without either
         * nothing is shown.
         */
        internal fun <A : Any> show(
            activity: FragmentActivity?,
            parent: DialogParent,
            dialog: BaseActionDialog<A>,
            args: A,
            tag: String
        ) {
            val manager = (parent as? Fragment)?.childFragmentManager
                ?: activity?.supportFragmentManager
                ?: return
            dialog.args = args
            dialog.show(manager, tag)
        }
    }
}
