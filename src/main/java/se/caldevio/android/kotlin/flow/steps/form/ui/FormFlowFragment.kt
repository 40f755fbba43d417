/*
 * Hosts one form step of a flow: it embeds a UserDetailsInputFragment as a child, loads that
 * child's form through FormStepManager, and submits it when the primary action runs. Events from
 * the shared manager are observed on the main thread and filtered by this step's path before the
 * flow listener is notified. Failures open SimpleDialogFragment dialogs, and onSimpleDialogResult
 * uses each dialog's tag to route a retry back to load, submit or performPrimaryAction. A negative
 * dialog answer can also hand back navigation to a FormFlowListener. The manager's state for the
 * path is cleared when this fragment is destroyed.
 */
package se.caldevio.android.kotlin.flow.steps.form.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import se.caldevio.android.R
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.form.FormContent
import se.caldevio.android.kotlin.flow.steps.form.FormStepContent
import se.caldevio.android.kotlin.flow.steps.form.FormStepManager
import se.caldevio.android.kotlin.flow.ui.FlowFragment
import se.caldevio.android.kotlin.userdetails.model.UserDetailsForm
import se.caldevio.android.kotlin.userdetails.ui.fragment.UserDetailsInputFragment

class FormFlowFragment: FlowFragment(), UserDetailsForm.Listener {

    companion object {
        /**
         * These tags are what onSimpleDialogResult dispatches on, so each dialog kind needs its
         * own tag.
         */
        private const val TAG_DIALOG_RETRY_FORM = "retry_form"
        private const val TAG_DIALOG_FORM_NO_RETRY = "no_retry_form"
        private const val TAG_DIALOG_CONFIRM_MESSAGE = "confirm_choice"
        private const val TAG_DIALOG_RETRY_FORM_SUBMIT = "retry_form_submit"

        fun newInstance(step: FlowStep) = FormFlowFragment().apply {
            arguments = Bundle().apply {
                putParcelable("step", step)
            }
        }
    }

    /**
     * The path is null when the step content is not a FormContent; in that case load, submit and
     * isLoading all do nothing.
     */
    private val path: String?
        get() = (this.content as? FormContent)?.path
    override val ready: Boolean
        get() = form?.ready() ?: false
    private val content: FormContent?
        get() = this.step?.content as? FormContent
    internal val overrideBack: Boolean
        get() {
            // For example, saveOnBack true, an edited form and exactly one activity back-stack
            // entry give true; two entries give false.
            return saveOnBack && hasEditedForm && activity?.supportFragmentManager?.backStackEntryCount == 1
        }
    private val formFragment: UserDetailsInputFragment?
        get() = childFragmentManager.findFragmentById(R.id.container) as? UserDetailsInputFragment
    /**
     * Reads always come from the child fragment and ignore the backing field; the setter forwards
     * the value to the child, so with no child attached a read returns null.
     */
    private var form: UserDetailsForm? = null
        get() = formFragment?.form
        set(value) {
            field = value
            formFragment?.form = field
        }
    private var formListener: FormFlowListener? = null
    /**
     * didUpdate sets this when the form reports a change, and nothing resets it, so it feeds
     * overrideBack for the rest of the fragment's life.
     */
    private var hasEditedForm: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_container, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onStart() {
        super.onStart()

        // The child is added only once, because a recreated child manager already holds it;
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        if (formFragment == null) {
            UserDetailsInputFragment().let {
                childFragmentManager.beginTransaction().apply {
                    setCustomAnimations(R.animator.no_anim, R.animator.no_anim, R.animator.no_anim, R.animator.no_anim)
                    replace(R.id.container, it)
                }.commitAllowingStateLoss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment, when present, takes precedence over the hosting context
        formListener = (parentFragment ?: context) as? FormFlowListener
    }

    override fun onDetach() {
        super.onDetach()
        formListener = null
    }

    override fun onResume() {
        super.onResume()
        load()
        listener?.didResume(this)
    }

    private fun load() {
        // Once the child holds a form, a resume does not reload it, so the user's edits survive.
        if (form != null) {
            return
        }

        val path = this.path ?: return

        // Work is subscribed on the io scheduler and delivered on the main thread; submit results
        // cannot appear on a load stream and are ignored.
        val disposable = FormStepManager.get().load(path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            when (it) {
                is FormStepContent.FormContentState -> onFormContentState(it)
                is FormStepContent.FormContentLoaded -> onFormContentResult(it)
                is FormStepContent.FormContentSubmitted -> Unit
            }
        }, {
            RemoteLog.e(TAG, it.message, it)
        })

        compositeDisposable.add(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, a submit for the same path fails with no API error until the form is loaded
        // again.
        path?.let {
            FormStepManager.get().clear(it)
        }
    }

    private fun onFormContentResult(event: FormStepContent.FormContentLoaded) {
        // The manager is shared, so events for other paths are ignored here.
        if (event.path != path) {
            return
        }

        // A null form means the load failed, and the user is offered a retry dialog.
        event.form ?: run {
            onLoadError()
            return
        }

        this.form = event.form
        // Registering as the form's listener is what routes edits to didUpdate.
        this.form?.listener = this
        this.listener?.didChangeReady(this)
    }

    private fun onFormContentSubmitted(event: FormStepContent.FormContentSubmitted) {
        if (event.path != path) {
            return
        }

        if (!event.success) {
            // The listener is updated before the error dialog opens, so it sees the request is no
            // longer loading.
            listener?.didUpdate(this)
            onSubmitError(event.error)
            return
        }

        listener?.didFinish(this)
        activity?.setResult(Activity.RESULT_OK)
    }

    private fun onFormContentState(event: FormStepContent.FormContentState) {
        if (event.path != path) {
            return
        }

        listener?.didUpdate(this)
    }

    private fun onLoadError() {
        showDialog(TAG_DIALOG_RETRY_FORM)
    }

    private fun onSubmitError(error: APIError?) {
        // Only a 400 response can turn off retry, through error.retryEnabled; a 400 with
        // retryEnabled false opens the no-retry dialog, while a 500 or a null error always offers
        // retry.
        val fromServer = error?.statusCode == 400
        var retryEnabled = true
        if (fromServer) {
            retryEnabled = error?.retryEnabled ?: true
        }

        val tag = if (retryEnabled) {
            TAG_DIALOG_RETRY_FORM_SUBMIT
        } else {
            TAG_DIALOG_FORM_NO_RETRY
        }

        val optionalMessage: String? = error?.message
        val optionalTitle: String? = error?.title
        showDialog(tag, optionalMessage, optionalTitle, retryEnabled)
    }

    private fun showDialog(tag: String,
                           optionalMessage: String? = null,
                           optionalTitle: String? = null,
                           retryEnabled: Boolean = true) {

        // Server-provided text is passed through language.getString, with "no_connection_message"
        // and "error" as the fallback keys.
        val message = this.language.getString(optionalMessage ?: "no_connection_message")
        val title = this.language.getString(optionalTitle ?: "error")

        SimpleDialogFragment.show(childFragmentManager,
            tag,
            title,
            message,
            if (retryEnabled) this.language.getString("try_again") else null,
            this.language.getString("cancel"))
    }

    override fun performPrimaryAction() {
        // Without a confirm message the form is submitted at once; otherwise a positive answer in
        // the confirm dialog leads to submit.
        val confirmMessage = this.confirmMessage ?: run {
            submit()
            return
        }
        SimpleDialogFragment.show(childFragmentManager,
            TAG_DIALOG_CONFIRM_MESSAGE,
            confirmMessage.title,
            confirmMessage.message,
            confirmMessage.confirmText,
            confirmMessage.cancelText)
    }

    private fun submit() {
        val form = this.form ?: return
        val path = this.path ?: return

        val disposable = FormStepManager.get().submit(path, form)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                when (it) {
                    is FormStepContent.FormContentState -> onFormContentState(it)
                    is FormStepContent.FormContentSubmitted -> onFormContentSubmitted(it)
                    is FormStepContent.FormContentLoaded -> Unit
                }
            }, {
                RemoteLog.e(TAG, it.message, it)
            })

        compositeDisposable.add(disposable)
        // The listener is notified right after the submission starts.
        listener?.didUpdate(this)
    }

    override fun isLoading(): Boolean =
        path?.let { FormStepManager.get().isLoading(it) } ?: false

    override fun onSimpleDialogResult(tag: String, positive: Boolean) {
        when (tag) {
            TAG_DIALOG_RETRY_FORM -> {
                if (positive) {
                    load()
                }
            }
            TAG_DIALOG_CONFIRM_MESSAGE -> {
                if (positive) {
                    submit()
                }
            }
            TAG_DIALOG_RETRY_FORM_SUBMIT -> {
                if (positive) {
                    // A submit retry goes back through performPrimaryAction, so any confirm
                    // message is shown again.
                    performPrimaryAction()
                }
            }
        }

        // A negative answer to any of these dialogs hands back navigation to formListener while
        // overrideBack holds.
        if (!positive && overrideBack) {
            formListener?.handleBack()
        }
    }

    override fun didUpdate() {
        hasEditedForm = true
        listener?.didChangeReady(this)
    }

    /**
     * This is implemented by the parent fragment or, when there is none, by the hosting context;
     * onAttach resolves which one.
     */
    interface FormFlowListener {
        fun handleBack()
    }
}
