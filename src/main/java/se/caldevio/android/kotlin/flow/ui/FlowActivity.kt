/*
 * Runs a multi-step flow. Intents carry a flow id and, optionally, an HTTP call or URL. When the
 * activity resumes with no fragments, it asks FlowManager to load the flow and receives FlowEvents
 * on the main thread. Each event for this flow id updates the loading, error or completed state.
 * When an event carries a step, that step's fragment is pushed. Fragments report back through
 * FlowFragmentListener callbacks, which refresh the next button, title and loading indicator;
 * finishing a step triggers another load. Closing goes through confirmation dialogs routed by tag,
 * and FlowManager is cleared on finish or close.
 */
package se.caldevio.android.kotlin.flow.ui

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.activity.HeartbeatNavigationActivity
import se.caldevio.android.kotlin.activity.NavigationFragment
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.flow.FlowEvent
import se.caldevio.android.kotlin.flow.FlowManager
import se.caldevio.android.kotlin.flow.FlowState
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.PrimaryActionBottomButton
import se.caldevio.android.kotlin.flow.steps.PrimaryActionNavigationButton
import se.caldevio.android.kotlin.flow.steps.PrimaryActionNone
import se.caldevio.android.kotlin.flow.steps.form.ui.FormFlowFragment
import se.caldevio.android.kotlin.tracker.SnowplowTracker

internal class FlowActivity :
    HeartbeatNavigationActivity(),
    FlowFragmentListener,
    SimpleDialogFragment.Listener,
    FormFlowFragment.FormFlowListener {

    companion object {

        /**
         * Only the flow id is set; the URL and call extras are stored as null.
         */
        fun createIntent(context: Context, flowId: String): Intent {
            return createIntentInternal(context, flowId)
        }

        /**
         * The URL is used as the flow id and wrapped in a GET FlexHttpCall, while the URL extra
         * stays null, so load() uses the serialized call.
         */
        fun createUrlIntent(context: Context, flowUrl: String): Intent {
            return createIntentInternal(context, flowUrl, null, FlexHttpCall(flowUrl, BaseHttpCall.Method.GET))
        }

        private fun createIntentInternal(
            context: Context?,
            flowId: String?,
            flowUrl: String? = null,
            flowCall: FlexHttpCall? = null,
        ): Intent {
            val intent = Intent(context, FlowActivity::class.java)
            intent.putExtra(ARG_FLOW_ID, flowId)
            intent.putExtra(ARG_FLOW_CALL, flowCall)
            intent.putExtra(ARG_FLOW_URL, flowUrl)
            // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        private const val TAG = "FlowActivity"
        private const val ARG_FLOW_ID = "flow"
        private const val ARG_FLOW_CALL = "flow_call"
        private const val ARG_FLOW_URL = "flow_url"
        /**
         * These tags are matched in onSimpleDialogResult; a dialog with any other tag is forwarded
         * to the current FlowFragment.
         */
        private const val TAG_DIALOG_FLOW_ERROR = "t"
        private const val TAG_DIALOG_FLOW_FINISH = "f"
    }

    private var closeableSetting = true

    private var backButtonSetting = true

    /**
     * The !! assertion throws if the extra is missing; both factories put a non-null String here.
     */
    private val flowId: String
        get() = intent.getStringExtra(ARG_FLOW_ID)!!

    private val flowUrl: String?
        get() = intent.getStringExtra(ARG_FLOW_URL)

    private val flowCall: FlexHttpCall?
        get() = intent.getSerializableExtra(ARG_FLOW_CALL) as FlexHttpCall?

    override var closeable: Boolean
        get() = flowFragment?.step?.closeButtonAllowed ?: false
        set(value) {
            closeableSetting = value
        }

    /**
     * Defaults to true when no flow fragment or step is current, whereas closeable defaults to
     * false.
     */
    override var showBackButton: Boolean
        get() = flowFragment?.step?.backButtonAllowed ?: true
        set(value) {
            backButtonSetting = value
        }

    private val flowFragment: FlowFragment?
        get() = current() as? FlowFragment

    /**
     * Loading only when no fragment is shown keeps a resume over an already displayed step from
     * restarting the flow.
     */
    override fun onResume() {
        super.onResume()
        if (!hasFragments()) {
            load()
        }
    }

    override fun willFinish() {
        super.willFinish()
        FlowManager.get().clear()
    }

    /**
     * Always returns false so the finish waits for the confirmation dialog; a positive answer
     * reaches doFinish through onSimpleDialogResult.
     */
    override fun allowedToFinish(): Boolean {
        displayFinishDialog()
        return false
    }

    private fun displayFinishDialog() {
        // Uses the step's own dismiss texts when the step has them, otherwise the generic
        // localized confirmation.
        val dismiss = flowFragment?.step?.dismissMessage
        if (dismiss != null) {
            SimpleDialogFragment.show(
                supportFragmentManager,
                TAG_DIALOG_FLOW_FINISH,
                dismiss.title,
                dismiss.message,
                dismiss.confirmText,
                dismiss.cancelText,
            )
        } else {
            SimpleDialogFragment.show(
                supportFragmentManager,
                TAG_DIALOG_FLOW_FINISH,
                language.getString("are_you_sure"),
                language.getString("form_info_not_saved_popup_message"),
                language.getString("yes"),
                language.getString("no"),
            )
        }
    }

    private fun load() {
        val flowManager = FlowManager.get()
        // Null when no flow fragment is shown yet, so the first load passes no step id.
        val stepId = flowFragment?.stepId
        val disposable = flowManager
            .load(
                flowId,
                stepId,
                flowCall ?: flowUrl?.let { FlexHttpCall(it) },
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { onFlowEvent(it) }, Consumer<Throwable> { })
        compositeDisposable.add(disposable)
    }

    private fun onFlowEvent(event: FlowEvent) {
        // Events for any other flow id are ignored.
        if (flowId == event.flowId) {
            onNewState(event.state)
            if (event.step != null) onNewStep(event.step)
        }
    }

    private fun onNewState(state: FlowState) {
        when (state) {
            is FlowState.IDLE -> showLoading(false)
            is FlowState.LOADING -> showLoading(true)
            is FlowState.ERROR -> onFlowStepError()
            is FlowState.COMPLETED -> finish()
        }
    }

    /**
     * Comparing step ids keeps a re-emitted current step from pushing a duplicate fragment, and
     * tracking fires only on a real change. For example, current "a" and event step "a" do
     * nothing, while "b" is pushed. If the new fragment is not a FlowFragment and no flow fragment
     * is current, both ids are null and nothing is pushed.
     */
    private fun onNewStep(step: FlowStep) {
        val nextFragment = step.fragment()
        val currentId = flowFragment?.stepId
        val nextId = (nextFragment as? FlowFragment)?.stepId
        if (currentId != nextId) {
            // append keeps the previous step reachable with back; replace drops it.
            if (step.isBackAllowed) append(nextFragment) else replace(nextFragment)
            val plowEvent = step.snowplowEvent
            if (plowEvent != null) SnowplowTracker.get().track(plowEvent)
        }
    }

    override fun onOptionsClosePressed() {
        displayFinishDialog()
    }

    private fun onFlowStepError() {
        showLoading(false)
        SimpleDialogFragment.show(
            supportFragmentManager,
            TAG_DIALOG_FLOW_ERROR,
            language.getString("no_connection_title"),
            language.getString("no_connection_message"),
            language.getString("try_again"),
            language.getString("cancel"),
        )
    }

    override fun onBackPressed() {
        val fragment = current()
        // A FormFlowFragment with overrideBack turns back into its primary action instead of
        // leaving the step.
        if (fragment is FormFlowFragment && fragment.overrideBack) {
            fragment.performPrimaryAction()
        } else {
            super.onBackPressed()
        }
    }

    override fun onToolbarButtonClick() {
        // Ignored when the current fragment is not a NavigationFragment.
        val fragment = current() as? NavigationFragment ?: return
        fragment.performPrimaryAction()
    }

    override fun onNewFragment(fragment: Fragment) {
        updateNextButton(fragment)
        invalidateOptionsMenu()
    }

    private fun updateNextButton(fragment: Fragment) {
        val navFragment = fragment as? FlowFragment
        // Without a FlowFragment, a step or an actionStyle, the button is left as it was.
        val step = navFragment?.step ?: return
        when (val style = step.actionStyle ?: return) {
            is PrimaryActionNavigationButton -> {
                // The navigation style hides the bottom button and shows its title in the toolbar
                // instead.
                updateNextButton(false, null)
                toolbarButtonText = style.title
            }
            is PrimaryActionBottomButton -> {
                updateNextButton(true, style.config.title, style.config)
            }
            is PrimaryActionNone -> {
                updateNextButton(false, null)
            }
        }
    }

    override fun onSimpleDialogResult(
        tag: String,
        positive: Boolean,
    ) {
        when (tag) {
            // A positive answer on the error dialog retries the load; a negative one leaves the
            // screen unchanged.
            TAG_DIALOG_FLOW_ERROR -> if (positive) load()
            TAG_DIALOG_FLOW_FINISH -> if (positive) doFinish()
            else -> flowFragment?.onSimpleDialogResult(tag, positive)
        }
    }

    override fun close() {
        val flow = flowFragment
        // FlowManager is cleared afterwards in both branches.
        if (flow?.shouldRelaunch == true) {
            AppManager.get().relaunch()
        } else {
            doFinish()
        }
        FlowManager.get().clear()
    }

    override fun canGoNext(): Boolean {
        return flowFragment?.ready == true
    }

    override fun didUpdate(fragment: FlowFragment) {
        showLoading(fragment.isLoading())
        updateNextButton(fragment)
    }

    override fun didFinish(fragment: FlowFragment) {
        // A finished step either relaunches the app or loads again with the current step id to
        // obtain the next step.
        if (fragment.shouldRelaunch) {
            AppManager.get().relaunch()
        } else {
            load()
        }
    }

    override fun didResume(fragment: FlowFragment) {
        updateNextButton(fragment)
        title = fragment.title
        invalidateOptionsMenu()
    }

    override fun didChangeReady(fragment: FlowFragment) {
        updateNextButton(fragment)
    }

    override fun handleBack() {
        // Calls the superclass directly, skipping the overrideBack check in onBackPressed.
        super.onBackPressed()
    }

    fun pushFlowUrl(flowUrl: String) {
        // A later load(), such as a retry, uses this URL only when no serialized call extra is
        // present.
        intent.putExtra(ARG_FLOW_URL, flowUrl)
        val flowManager = FlowManager.get()
        val disposable = flowManager
            .load(
                flowId,
                null,
                FlexHttpCall(flowUrl),
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { onFlowEvent(it) }, Consumer<Throwable> { })
        compositeDisposable.add(disposable)
    }
}
