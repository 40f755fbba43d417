/*
 * Runs one flow step around the Ixsafen capture client. It first fetches a token and applicant id
 * from a credentials URL, then launches the capture activity with that token and a step list read
 * from the arguments. When the activity returns, its result goes back to the client, which calls
 * onError, userCompleted or userExited. After userCompleted, the applicant id is submitted to a
 * second URL and the step reports that it has finished. Every assignment to state notifies the
 * listener, and state also drives the button title and the loading flag.
 */
package se.caldevio.android.kotlin.flow.steps.ixsafen.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.ixsafen.android.sdk.capture.ExitCode
import com.ixsafen.android.sdk.capture.Ixsafen
import com.ixsafen.android.sdk.capture.IxsafenConfig
import com.ixsafen.android.sdk.capture.IxsafenFactory
import com.ixsafen.android.sdk.capture.errors.IxsafenException
import com.ixsafen.android.sdk.capture.model.NFCOptions
import com.ixsafen.android.sdk.capture.upload.Captures
import com.ixsafen.android.sdk.capture.ui.options.FlowStep as IxsafenFlowStep

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import se.caldevio.android.R
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.ixsafen.IxsafenCredentialsRequestCompleted
import se.caldevio.android.kotlin.flow.steps.ixsafen.IxsafenCredentialsRequestCompletedSuccessfully
import se.caldevio.android.kotlin.flow.steps.ixsafen.IxsafenCredentialsRequestCompletedWithError
import se.caldevio.android.kotlin.flow.steps.ixsafen.IxsafenManager
import se.caldevio.android.kotlin.flow.steps.ixsafen.IxsafenResultSubmissionCompleted
import se.caldevio.android.kotlin.flow.steps.ixsafen.IxsafenResultSubmissionCompletedSuccessfully
import se.caldevio.android.kotlin.flow.steps.ixsafen.IxsafenResultSubmissionCompletedWithError
import se.caldevio.android.kotlin.flow.steps.ixsafen.IxsafenStepContent
import se.caldevio.android.kotlin.flow.ui.FlowFragment
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

class IxsafenFlowFragment : FlowFragment(), Ixsafen.IxsafenResultListener {

    companion object {

        /**
         * Request code that onActivityResult matches to hand the activity result to the stored
         * client.
         */
        private const val REQUEST_IXSAFEN = 2
        /**
         * Argument keys are written by newInstance and read back by steps, fetchIxsafenCredentials
         * and userCompleted.
         */
        private const val IXSAFEN_CONF = "ixsafen-conf"
        private const val IXSAFEN_ENDPOINTS = "ixsafen-endpoints"

        private const val TAG = "IxsafenFlowFragment"
        /**
         * Dialog tags are matched in onSimpleDialogResult: the credentials tag refetches
         * credentials, while the submit tag relaunches the capture activity rather than
         * resubmitting.
         */
        private const val TAG_RETRY_CREDENTIALS = "retry_form"
        private const val TAG_RETRY_IXSAFEN_SUBMIT = "retry_form_submit"

        /**
         * Keeps all inputs in the fragment arguments, which the framework restores when it
         * recreates the fragment.
         */
        fun newInstance(
            step: FlowStep,
            ixsafenConfiguration: IxsafenStepContent.IxsafenConfig,
            ixsafenEndpoints: IxsafenStepContent.IxsafenEndpoints
        ): IxsafenFlowFragment {
            val fragment = IxsafenFlowFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("step", step)
                putParcelable(IXSAFEN_CONF, ixsafenConfiguration)
                putParcelable(IXSAFEN_ENDPOINTS, ixsafenEndpoints)
            }
            return fragment
        }
    }

    /**
     * Set only by a successful credentials event; while null, onResume refetches and a launch
     * attempt shows the credentials retry dialog instead.
     */
    private var token: String? = null
    /**
     * Without an applicant id, userCompleted returns before any submission.
     */
    private var applicantId: String? = null
    /**
     * Stored after each launch so onActivityResult can route the result to the client that created
     * the intent; each launch replaces it.
     */
    private var ixsafen: Ixsafen? = null
    /**
     * The setter notifies the listener on every assignment, even of the same value. Starting in
     * LOADING keeps the step not ready until credentials arrive.
     */
    private var state = State.LOADING
        set(value) {
            field = value
            listener?.didUpdate(this)
        }

    override val showNextButton: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_container, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Adds the screen only when the container is empty, so a child fragment restored with the
        // fragment is not replaced on every start.
        if (childFragmentManager.findFragmentById(R.id.container) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.container, ScreenFragment())
                .commitAllowingStateLoss()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on resume only while no token has been received yet, so the return from the
        // Ixsafen screen keeps the current state and credentials.
        if (token == null) {
            fetchIxsafenCredentials()
        }

        // The safe cast yields null when the step content is some other type, or when the
        // container holds no ScreenFragment, and setup is then skipped.
        val screen = (step?.content as? IxsafenStepContent)?.screen
        screen?.let {
            screenFragment?.setupScreen(it)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Once cleared, the listener?. calls made by later async callbacks do nothing.
        listener = null
    }

    private val screenFragment: ScreenFragment?
        get() {
            val container = childFragmentManager.findFragmentById(R.id.container)
            return container as? ScreenFragment
        }

    /**
     * Only READY finishes the step; LAUNCH, RETRY and even LOADING attempt a launch.
     */
    override fun performPrimaryAction() {
        when (state) {
            State.READY -> listener?.didFinish(this)
            else -> {
                requestIxsafenLaunch()
            }
        }
    }

    /**
     * LOADING falls through to the same title as LAUNCH.
     */
    override fun nextButtonTitle(): String {
        when (state) {
            State.READY -> return language.getString("ixsafen_verified_action")
            State.LAUNCH -> return language.getString("ixsafen_verify_action")
            State.RETRY -> return language.getString("ixsafen_verify_retry")
            else -> {
            }
        }
        return language.getString("ixsafen_verify_action")
    }

    override fun isLoading(): Boolean =
        state == State.LOADING

    /**
     * Ready in every state except LOADING.
     */
    override val ready: Boolean
        get() = !isLoading()

    /**
     * A negative answer does nothing, so the state stays RETRY until the button is pressed.
     */
    override fun onSimpleDialogResult(tag: String, positive: Boolean) {
        if (positive) {
            when (tag) {
                TAG_RETRY_CREDENTIALS -> fetchIxsafenCredentials()
                TAG_RETRY_IXSAFEN_SUBMIT -> requestIxsafenLaunch()
            }
        }
    }

    private fun onIxsafenCredentialsRequestCompleted(event: IxsafenCredentialsRequestCompleted) {
        when (event) {
            is IxsafenCredentialsRequestCompletedSuccessfully -> {
                this.token = event.token
                this.applicantId = event.applicantId
                state = State.LAUNCH
            }
            is IxsafenCredentialsRequestCompletedWithError -> {
                // The dialog is shown only while the activity is alive, but RETRY is set either
                // way.
                val activity = this.activity
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    showDialog(TAG_RETRY_CREDENTIALS, event.error?.message)
                }
                state = State.RETRY
            }
        }
    }

    private fun onIxsafenResultSubmissionCompleted(event: IxsafenResultSubmissionCompleted) {
        when (event) {
            is IxsafenResultSubmissionCompletedSuccessfully -> {
                state = State.READY
                listener?.didFinish(this)
            }
            is IxsafenResultSubmissionCompletedWithError -> {
                state = State.RETRY
                showDialog(TAG_RETRY_IXSAFEN_SUBMIT, event.error?.message)
            }
        }
    }

    private fun showDialog(tag: String, optionalMessage: String? = null) {

        // With no message, for example when the error is null, the generic no-connection text is
        // used.
        val message = optionalMessage ?: language.getString("no_connection_message")

        SimpleDialogFragment.show(
            parentFragmentManager,
            tag,
            language.getString("error"),
            message,
            language.getString("try_again"),
            language.getString("cancel")
        )
    }

    private fun fetchIxsafenCredentials() {
        val endpoints = arguments?.getParcelable<IxsafenStepContent.IxsafenEndpoints>(IXSAFEN_ENDPOINTS)
        // If the endpoints argument or its credentialsUrl is missing, this default path is used;
        // userCompleted falls back to the same path.
        val url = endpoints?.credentialsUrl ?: "/api/user/ixsafen"

        // Set before subscribing so the step shows loading during the request. A stream error is
        // only logged, and state and dialogs are left unchanged.
        state = State.LOADING
        val disposable = IxsafenManager.get()
            .fetchIxsafenCredentials(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { this.onIxsafenCredentialsRequestCompleted(it) },
                { Log.e(TAG, "Failed to fetch Ixsafen credentials", it) }
            )
        // Kept in the disposable container inherited from FlowFragment.
        compositeDisposable.add(disposable)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Only the Ixsafen request code goes to the client, which reports back through this
        // listener; it does nothing while ixsafen is null.
        if (requestCode == REQUEST_IXSAFEN) {
            ixsafen?.handleActivityResult(resultCode, data, this)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun requestIxsafenLaunch() {
        // Copied to a local so the null check narrows it for the builder.
        val sdkToken = token
        if (sdkToken == null) {
            showDialog(TAG_RETRY_CREDENTIALS)
            return
        }

        // NFC is always disabled, and the capture steps come from the arguments.
        val config = IxsafenConfig.builder(requireContext())
            .withCustomFlow(steps)
            .withSDKToken(sdkToken)
            .withNFC(NFCOptions.Disabled)
            .build()

        // The host activity must be an AppCompatActivity; otherwise this cast throws.
        val appCompatActivity = activity as AppCompatActivity
        val ixsafen = IxsafenFactory.create(appCompatActivity).client
        val intent = ixsafen.createIntent(config)

        // Started from the fragment so the result arrives in this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_IXSAFEN)

        this.ixsafen = ixsafen
    }

    /**
     * Without a config argument, both steps are returned. Otherwise each flag adds its step,
     * document first. For example, document true and facial false gives [CAPTURE_DOCUMENT], and
     * both false gives an empty array.
     */
    private val steps: Array<IxsafenFlowStep>
        get() {
            val config = arguments?.getParcelable<IxsafenStepContent.IxsafenConfig>(
                IXSAFEN_CONF
            ) ?: return arrayOf(IxsafenFlowStep.CAPTURE_DOCUMENT, IxsafenFlowStep.CAPTURE_FACE)

            val result: MutableList<IxsafenFlowStep> = mutableListOf()
            if (config.includeDocumentUpload) {
                result += IxsafenFlowStep.CAPTURE_DOCUMENT
            }
            if (config.includeFacialUpload) {
                result += IxsafenFlowStep.CAPTURE_FACE
            }

            return result.toTypedArray()
        }

    /**
     * Returns to LAUNCH so the button relaunches capture. The dialog's tag is the localized error
     * text, which matches neither retry tag, so its answer triggers nothing in
     * onSimpleDialogResult.
     */
    override fun onError(exception: IxsafenException) {
        showDialog(language.getString("error"), language.getString("failed_loading_data"))
        state = State.LAUNCH
        listener?.didUpdate(this)
    }

    /**
     * Only the applicant id is sent; the captures object is not read.
     */
    override fun userCompleted(captures: Captures) {

        val endpoints = arguments?.getParcelable<IxsafenStepContent.IxsafenEndpoints>(IXSAFEN_ENDPOINTS)
        val url = endpoints?.submitUrl ?: "/api/user/ixsafen"

        // Returns before any state change when no applicant id has been received.
        val id = applicantId ?: return

        state = State.LOADING
        listener?.didUpdate(this)

        val disposable = IxsafenManager.get()
            .submitIxsafenResult(url, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onIxsafenResultSubmissionCompleted(it) },
                { Log.e(TAG, "Failed to submit Ixsafen result", it) }
            )
        compositeDisposable.add(disposable)
    }

    override fun userExited(exitCode: ExitCode) {

    }

    /**
     * LAUNCH follows received credentials or a capture error, READY follows a successful
     * submission, RETRY follows a failed credentials or submit request, and LOADING covers each
     * request.
     */
    private enum class State {
        LAUNCH,
        READY,
        RETRY,
        LOADING
    }
}
