/*
 * Runs one signing step of a flow: it hosts a ScreenFragment in its container, shows the step's
 * content there and subscribes to SignStepManager for events about the step. Work runs on the io
 * scheduler, and results come back on the main thread to onSignStep, which dispatches by event
 * type. A launch event opens a URL in another app, a model reports its state to the listener, and
 * a cancel event clears the step and shows a dialog. Subscriptions are held in
 * compositeDisposable, and dialog answers return through onSimpleDialogResult, keyed by tag.
 */
package se.caldevio.android.kotlin.flow.steps.sign.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import se.caldevio.android.R
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.sign.SignStep
import se.caldevio.android.kotlin.flow.steps.sign.SignStepCancelledEvent
import se.caldevio.android.kotlin.flow.steps.sign.SignStepContent
import se.caldevio.android.kotlin.flow.steps.sign.SignStepLaunch
import se.caldevio.android.kotlin.flow.steps.sign.SignStepManager
import se.caldevio.android.kotlin.flow.steps.sign.SignStepModel
import se.caldevio.android.kotlin.flow.steps.sign.State
import se.caldevio.android.kotlin.flow.ui.FlowFragment
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

class SignStepFlowFragment : FlowFragment() {

    val content: SignStepContent?
        get() = step?.content as? SignStepContent

    /**
     * The setter notifies the listener on every assignment, even when the value does not change.
     */
    override var ready = false
        set(value) {
            field = value
            listener?.didChangeReady(this)
        }

    private val screenFragment: ScreenFragment?
        get() = (childFragmentManager.findFragmentById(R.id.container) as? ScreenFragment)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_container, container, false)
    }

    override fun onStart() {
        super.onStart()

        // onStart runs on every start, so this check keeps an existing child, including one
        // restored by the fragment manager, from being replaced.
        if (childFragmentManager.findFragmentById(R.id.container) != null) {
            return
        }

        val screenFragment = ScreenFragment()
        childFragmentManager
            .beginTransaction()
            .replace(R.id.container, screenFragment)
            .commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()

        // The screen is rebuilt from the content on every resume; if there is no content, or
        // create returns null, nothing is set.
        content?.create()?.let { screen ->
            screenFragment?.setupScreen(screen)
        }
        // Runs on every resume, so each resume adds another subscription to compositeDisposable.
        loadStep()

        listener?.didResume(this)
    }

    private fun loadStep() {
        // Without a stepId there is nothing to load, so a generic error is shown with the retry
        // tag, and choosing retry calls loadStep again.
        stepId?.let { stepId ->
            SignStepManager.get()
                .load(stepId, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { event -> onSignStep(event) },
                    { error -> RemoteLog.e(TAG, error.message, error) }
                )
                .also { disposable ->
                    compositeDisposable.add(disposable)
                }
        } ?: showDialog(language.getString("generic_error"))
    }

    /**
     * Used as an expression, this when must be exhaustive, so these three cases cover every
     * SignStep.
     */
    private fun onSignStep(signStep: SignStep) = when (signStep) {
        is SignStepCancelledEvent -> onSignStepCancelledEvent(signStep)
        is SignStepLaunch -> onSignStepLaunch(signStep)
        is SignStepModel -> onSignStepModel(signStep)
    }

    private fun onSignStepModel(model: SignStepModel) {
        // Events for any other step id are ignored.
        if (model.stepId != stepId) {
            return
        }
        // LOADING and IDLE only ask the listener to refresh, while DONE clears the manager's entry
        // for this step before reporting that it is finished.
        when (model.state) {
            State.LOADING -> listener?.didUpdate(this)
            State.IDLE -> listener?.didUpdate(this)
            State.DONE -> {
                SignStepManager.get().clear(model.stepId)
                listener?.didFinish(this)
            }
            State.ERROR -> {
                listener?.didUpdate(this)
                // With no message given, showDialog falls back to the no-connection text and
                // offers a retry.
                showDialog()
            }
        }
    }

    private fun onSignStepCancelledEvent(event: SignStepCancelledEvent) {
        if (event.stepId != stepId) {
            return
        }
        // Cleared before the dialog opens; closing that dialog finishes the activity through
        // onSimpleDialogResult.
        SignStepManager.get().clear(event.stepId)

        SimpleDialogFragment.show(
            childFragmentManager,
            TAG_DIALOG_CANCEL,
            event.title,
            event.message,
            language.getString("ok")
        )
    }

    private fun onSignStepLaunch(event: SignStepLaunch) {
        if (event.stepId != stepId) {
            return
        }
        // If parsing or starting the activity throws, the catch tells the manager through
        // didLaunch and handles its events the same way loadStep does.
        try {
            val uri = Uri.parse(event.url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // The request is started on the activity, so the result under REQUEST_SIGN goes to the
            // activity, not to this fragment.
            activity?.startActivityForResult(intent, REQUEST_SIGN)
        } catch (e: Exception) {
            SignStepManager.get()
                .didLaunch(event.stepId, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { event -> onSignStep(event) },
                    { error -> RemoteLog.e(TAG, error.message, error) }
                )
                .also { disposable ->
                    compositeDisposable.add(disposable)
                }
            RemoteLog.e("sign", e.message, e)
        }
    }

    override fun performPrimaryAction() {
        // Not used
    }

    override fun isLoading(): Boolean {
        // Reports false when there is no stepId.
        return stepId?.let { stepId ->
            SignStepManager.get().isLoading(stepId)
        } ?: false
    }

    override fun onSimpleDialogResult(tag: String, positive: Boolean) {
        when (tag) {
            // Retry reloads only on the positive button, while the cancel tag finishes the
            // activity whichever button is pressed.
            TAG_DIALOG_RETRY -> if (positive) {
                loadStep()
            }
            TAG_DIALOG_CANCEL -> activity?.finish()
        }
    }

    private fun showDialog(optionalMessage: String? = null) {

        val message = optionalMessage
            ?: language.getString("no_connection_message")
        SimpleDialogFragment.show(
            childFragmentManager,
            TAG_DIALOG_RETRY,
            language.getString("error"),
            message,
            language.getString("try_again"),
            language.getString("cancel")
        )
    }

    companion object {

        /**
         * Request code for the signing intent started in onSignStepLaunch.
         */
        private const val REQUEST_SIGN = 101
        private const val TAG_DIALOG_RETRY = "retry_sign"
        private const val TAG_DIALOG_CANCEL = "cancel_sign"

        fun newInstance(step: FlowStep): SignStepFlowFragment {
            val fragment = SignStepFlowFragment()
            val args = Bundle()
            // The step is stored in the arguments under the key "step", so it survives when the
            // fragment is recreated.
            args.putParcelable("step", step)
            fragment.arguments = args
            return fragment
        }
    }
}
