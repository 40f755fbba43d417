/*
 * Serves as the base for fragments that each show one flow step. The step is read from the
 * Parcelable "step" argument, and most properties derive from it, with defaults when it is absent.
 * On attach, the parent fragment, or else the activity, becomes the listener if it implements
 * FlowFragmentListener. The listener is notified on each resume. Subclasses supply readiness,
 * loading state and the primary action.
 */
package se.caldevio.android.kotlin.flow.ui

import android.content.Context
import se.caldevio.android.kotlin.activity.NavigationFragment
import se.caldevio.android.kotlin.common.ui.BaseFragment
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.flow.model.Message
import se.caldevio.android.kotlin.flow.steps.FlowStep

abstract class FlowFragment : BaseFragment(), NavigationFragment {

    var listener: FlowFragmentListener? = null

    val step: FlowStep?
        get() = arguments?.getParcelable(ARG_STEP)

    val stepId: String?
        get() = step?.id

    val shouldRelaunch: Boolean
        get() = step?.shouldRelaunch ?: false

    val title: String?
        get() = step?.title

    val saveOnBack: Boolean
        get() = step?.saveOnBack ?: false

    val confirmMessage: Message?
        get() = step?.confirmMessage

    val dismissMessage: Message?
        get() = step?.dismissMessage

    override val showNextButton: Boolean
        get() = step?.showBottomButton ?: false

    override fun nextButtonTitle(): String? {
        return step?.buttonTitle
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes precedence over the activity, so a nested flow fragment reports
        // to its container.
        val parent = this.parentFragment ?: activity
        listener = parent as? FlowFragmentListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so no callbacks reach a host after the fragment leaves it.
        listener = null
    }

    override fun onResume() {
        super.onResume()
        listener?.didResume(this)
    }

    abstract val ready: Boolean

    abstract fun isLoading(): Boolean

    abstract override fun performPrimaryAction()

    /**
     * Does nothing by default; FlowActivity forwards dialog results with tags it does not handle
     * here.
     */
    open fun onSimpleDialogResult(tag: String, positive: Boolean) {
    }

    fun showNoConnectionErrorDialog() {
        // Shown through the child fragment manager with a single confirm button.
        SimpleDialogFragment.show(childFragmentManager, "x", language.getString("error"), language.getString("no_connection_message"), language.getString("ok"))
    }

    companion object {
        const val ARG_STEP = "step"
    }
}
