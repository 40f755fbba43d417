/*
 * Shows a title and two option buttons for one flow step and passes clicks and retries to the
 * shared BinaryStepManager. Between onResume and onPause it is registered on EventBus, so reload,
 * state and result events set the buttons' selected flags, the ready flag and the host listener
 * calls. Each button's tag holds its option id from the parcel, which is how clicks and incoming
 * selections are matched. A failed submit opens a retry dialog, and its positive answer resubmits
 * the stored selection.
 */
package se.caldevio.android.kotlin.flow.steps.binary.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.squareup.otto.Subscribe
import se.caldevio.android.R
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.binary.BinaryContentParcel
import se.caldevio.android.kotlin.flow.steps.binary.BinaryStepManager
import se.caldevio.android.kotlin.flow.steps.binary.BinaryStepReload
import se.caldevio.android.kotlin.flow.steps.binary.BinaryStepResult
import se.caldevio.android.kotlin.flow.steps.binary.BinaryStepState
import se.caldevio.android.kotlin.flow.ui.FlowFragment
import se.caldevio.android.kotlin.view.TitleView
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.Language

class BinaryFlowFragment : FlowFragment(), View.OnClickListener {

    /**
     * Every assignment calls didChangeReady, even one that does not change the value.
     */
    override var ready = false
        set(value) {
            field = value
            listener?.didChangeReady(this)
        }

    private var leftButton: Button? = null
    private var rightButton: Button? = null

    /**
     * Read again from the arguments on each access, so it is null unless the fragment was built by
     * newInstance.
     */
    private val parcel get() = arguments?.getParcelable<BinaryContentParcel>(ARG_PARCEL)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_binary_flow, container, false)
        val parcel = parcel

        view.findViewById<TitleView>(R.id.titleView).setup(parcel?.title, parcel?.subtitle)

        leftButton = view.findViewById<View>(R.id.leftButton) as? Button
        leftButton?.text = parcel?.leftButton
        leftButton?.tag = parcel?.leftId
        leftButton?.typeface = appFont.bold
        leftButton?.setOnClickListener(this)

        rightButton = view.findViewById<View>(R.id.rightButton) as? Button
        rightButton?.text = parcel?.rightButton
        rightButton?.tag = parcel?.rightId
        rightButton?.typeface = appFont.bold
        rightButton?.setOnClickListener(this)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance survives configuration changes, so onDestroy, which clears the step's
        // manager state, runs only when the fragment is really destroyed.
        retainInstance = true
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        // Registering before reload lets this fragment receive the BinaryStepReload that restores
        // the buttons from the stored selection. If no state exists yet, reload posts nothing.
        EventBus.get().register(this)
        stepId?.let {
            BinaryStepManager.get().reload(it)
        } ?: run {
            // Without a step id, the retry dialog's positive answer reaches performPrimaryAction,
            // which then does nothing.
            showDialog(Language.getString("generic_error"))
        }
        listener?.didResume(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.get().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        stepId?.let {
            BinaryStepManager.get().clear(it)
        }
    }

    private fun showDialog(optionalMessage: String? = null) {
        // With no message, as for any failure other than a 400, the no-connection text is shown.
        val errorMessage = optionalMessage ?: Language.getString("no_connection_message")
        SimpleDialogFragment.show(childFragmentManager, TAG_DIALOG_RETRY_POST, Language.getString("error"), errorMessage,
            Language.getString("try_again"), Language.getString("cancel"))
    }

    override fun isLoading(): Boolean {
        return stepId?.let { BinaryStepManager.get().isLoading(it) } ?: false
    }

    override fun onSimpleDialogResult(tag: String, positive: Boolean) {
        when (tag) {
            TAG_DIALOG_RETRY_POST -> {
                if (positive) {
                    performPrimaryAction()
                }
            }
        }
    }

    /**
     * Resubmits the selection already held by the manager. Nothing is sent if none is stored or
     * the step is still loading.
     */
    override fun performPrimaryAction() {
        stepId?.let { stepId ->
            parcel?.endpoint?.let { endpoint ->
                BinaryStepManager.get().submit(stepId, endpoint)
                listener?.didUpdate(this)
            }
        }
    }

    override fun onClick(v: View) {
        (v.tag as? String)?.let { tag ->
            stepId?.let { stepId ->
                parcel?.endpoint?.let { endpoint ->
                    BinaryStepManager.get().select(stepId, endpoint, tag, parcel)
                }
            }
        }
    }

    private fun updateUI(stepId: String, selected: String?) {
        // The manager is shared by all steps, so events for other step ids are dropped here.
        if (this.stepId != stepId) { return }

        if (selected == leftButton?.tag) {
            leftButton?.isSelected = true
            rightButton?.isSelected = false
        } else if (selected == rightButton?.tag) {
            rightButton?.isSelected = true
            leftButton?.isSelected = false
        } else {
            leftButton?.isSelected = false
            rightButton?.isSelected = false
        }

        // Becomes false once neither button is selected, for example after a click clears the
        // choice.
        ready = (leftButton?.isSelected == true || rightButton?.isSelected == true)
    }

    @Subscribe
    fun onBinaryStepReload(event: BinaryStepReload) {
        updateUI(event.stepId, event.selected)
    }

    @Subscribe
    fun onBinaryStepState(event: BinaryStepState) {
        updateUI(event.stepId, event.selected)
        // Unlike reload events, state changes also call didUpdate, so the host hears about loading
        // starting and ending.
        listener?.didUpdate(this)
    }

    @Subscribe
    fun onBinaryStepResult(event: BinaryStepResult) {
        if (event.stepId != this.stepId) { return }

        if (event.success) {
            listener?.didFinish(this)
        } else {
            // A null message falls back to the no-connection text in showDialog.
            showDialog(event.message)
        }
    }

    companion object {

        private const val ARG_PARCEL = "parcel"
        private const val TAG_DIALOG_RETRY_POST = "retry_post_binary"

        /**
         * The parcel is stored under ARG_PARCEL, where the parcel getter reads it back. The step
         * is stored under "step".
         */
        fun newInstance(step: FlowStep, parcel: BinaryContentParcel): BinaryFlowFragment {
            val fragment = BinaryFlowFragment()
            val args = Bundle()
            args.putParcelable("step", step)
            args.putParcelable(ARG_PARCEL, parcel)
            fragment.arguments = args
            return fragment
        }

    }
}
